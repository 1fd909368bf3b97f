/*
 * Shows a right-side filter drawer driven by a FilterState. While the state's isVisible flag is
 * set, a full-screen scrim fades in and a 312dp white panel slides in from the right. Each group
 * in the state becomes a titled two-column grid of tabs. Tapping a tab selects only that condition
 * within its group and asks the state to refresh. Closing takes two steps: a local flag turns off
 * to run the exit animations, then hide() is called after 200 ms, matching the 200 ms slide tween.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.order.state.FilterState
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.order.model.FilterModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.ScreenContainer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Composes nothing unless the state is visible; all drawer state is remembered inside that branch,
 * so it is rebuilt on each opening.
 */
@Composable
fun RightFilterDrawer(
    filterViewEvent: FilterState
) {
    if (filterViewEvent.isVisible) {
        // The status bar height comes in pixels and is turned into dp so it can be added to the
        // panel's 23dp top padding, keeping the first group below the status bar.
        val statusbarHeight = SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat())
        // Starts false so AnimatedVisibility sees a false-to-true change and plays the enter
        // animation; starting true would show the drawer with no animation.
        val dialogVisible = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        // The constant key runs the effect once each time this branch enters composition, so
        // hiding and then showing the drawer replays the enter animation.
        LaunchedEffect("") {
            dialogVisible.value = true
        }
        AnimatedVisibility(
            visible = dialogVisible.value,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // 背景蒙层，点击可关闭
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.drawerBackground())
                    .clickableNoIndication {
                        // The local flag is cleared first so the fade and slide-out play. hide()
                        // waits 200 ms, because hiding at once would drop this branch from
                        // composition and cut off the animation.
                        dialogVisible.value = false
                        scope.launch {
                            delay(200)
                            filterViewEvent.hide()
                        }
                    }
                )
                // Aligned to the end of the box, the panel slides by its full width (the lambda
                // returns it), so it starts and ends fully off screen to the right. Its own empty
                // click handler keeps taps on the panel from closing the drawer through the scrim.
                Column(
                    modifier = Modifier
                        .width(312.dp)
                        .fillMaxHeight()
                        .animateEnterExit(
                            enter = slideInHorizontally(animationSpec = tween(200)) { it }, // 从右侧进入
                            exit = slideOutHorizontally(animationSpec = tween(200)) { it }, // 退出时也从右侧退出
                        )
                        .background(Color.White)
                        .clickableNoIndication {}
                        .padding(top = 23.dp + statusbarHeight.dp)
                        .align(Alignment.CenterEnd),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The callback marks as selected every condition whose value equals the tapped
                    // value and clears the rest, giving single choice per group. If two conditions
                    // share a value, both end up selected.
                    filterViewEvent.groups.forEach {
                        GroupTabView(
                            title = it.title,
                            tabs = it.conditionList
                        ) { value ->
                            it.conditionList.forEach { item ->
                                item.isSelected = item.value == value
                            }
                            // isSelected is changed in place on the models, so the state is asked
                            // to refresh afterwards.
                            filterViewEvent.refreshGroups()
                        }
                    }
                    // Takes all leftover height, pushing the button row to the bottom of the
                    // panel.
                    Spacer(Modifier.weight(1f))
                    ScreenContainer {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            ActionButton(
                                modifier = Modifier.weight(1f),
                                text = stringResource(R.string.common_reset),
                                style = ButtonStyle.OutlineAccent,
                                size = ButtonSize.Large
                            ) {
                                // Reset only delegates to the state; the drawer stays open.
                                filterViewEvent.resetSelection()
                            }
                            ActionButton(
                                modifier = Modifier.weight(1f),
                                text = stringResource(R.string.common_apply),
                                size = ButtonSize.Large
                            ) {
                                // The apply notice goes out before the close sequence, which then
                                // follows the same animate-then-hide order as a scrim tap.
                                filterViewEvent.notifyApply()
                                dialogVisible.value = false
                                scope.launch {
                                    delay(200)
                                    filterViewEvent.hide()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one group as a padded title above a fixed two-column grid, and reports the value of a
 * tapped tab to the caller.
 */
@Composable
private fun GroupTabView(
    title: String,
    tabs: List<FilterModel>,
    onSelected: ((String) -> Unit)
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 16.dp),
            style = AppTypography.titleStyle().copy(
                color = AppColors.textColor()
            )
        )
        // With two fixed columns, five tabs give three rows, with the last row holding a single
        // tab in the left column.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.padding(16.dp, 16.dp, 16.dp, 0.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            items(tabs) {
                // Passes up only the tapped model's value; working out which tabs end up selected
                // is left to the caller.
                TabView(it) {
                    onSelected(it.value)
                }
            }
        }
    }
}

/**
 * Draws one 42dp-high tab in one of two styles, chosen by the model's isSelected flag.
 */
@Composable
private fun TabView(
    model: FilterModel,
    onClick: (() -> Unit)
) {
    // Selected tabs get a white fill, an accent border and accent text. They have no inner
    // padding, so the whole 42dp box takes clicks.
    if (model.isSelected) {
        Box(modifier = Modifier
            .height(42.dp)
            .clip(AppShapes.tabShape())
            .background(Color.White)
            .border(1.dp, AppColors.accentColor(), AppShapes.tabShape())
            .clickableNoIndication {
                onClick()
            },
            contentAlignment = Alignment.Center
        ) {
            // A positive id is treated as a string resource. Otherwise title is used, and a
            // null name shows empty text.
            val name = if (model.titleRes > 0) {
                stringResource(model.titleRes)
            } else {
                model.title ?: ""
            }
            Text(
                text = name,
                style = AppTypography.selectedTabStyle().copy(
                    color = AppColors.accentColor()
                )
            )
            // Drawn after the text in the same box, the 20dp selected mark sits over the tab's
            // top-right corner.
            Image(
                painter = painterResource(R.drawable.ic_common_reason_selected),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.TopEnd)
            )
        }
    } else {
        // Unselected tabs use the tab background and 12dp padding. Because padding comes before
        // the click modifier, only the area inside that padding responds to taps.
        Box(modifier = Modifier
            .height(42.dp)
            .clip(AppShapes.tabShape())
            .background(AppColors.tabBackground())
            .padding(12.dp)
            .clickableNoIndication {
                onClick()
            },
            contentAlignment = Alignment.Center
        ) {
            val name = if (model.titleRes > 0) {
                stringResource(model.titleRes)
            } else {
                model.title ?: ""
            }
            Text(
                text = name,
                style = AppTypography.tabStyle().copy(
                    color = AppColors.textColor()
                )
            )
        }
    }
}
