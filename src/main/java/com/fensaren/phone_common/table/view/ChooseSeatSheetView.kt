/*
 * Builds a seat-picking panel: an optional header with the guest count, a three-column grid of
 * seat tiles, an optional add tile and an optional close icon in the top-end corner. The first
 * overload draws the panel, and each optional callback or value turns its own control on or off.
 * The second overload places that panel inside BottomSheetHelper and hides the sheet after a pick
 * or a close. Seat tiles and the add tile use the same sizing: an outer square of the computed
 * width holds a smaller clickable square pinned to its bottom-start corner.
 */
package com.fensaren.phone_common.table.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * A null guestCount hides the header row, a null onDelete hides every delete badge, a null
 * onAddSeat hides the add tile and a null onClose hides the close icon.
 */
@Composable
fun ChooseSeatSheetView(
    seatList: List<ChooseSeatItemModel>,
    guestCount: Int? = null,
    onSelected: (ChooseSeatItemModel) -> Unit,
    onDelete: ((ChooseSeatItemModel) -> Unit)? = null,
    onAddSeat: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
) {
    val seatSpacing = 13.5.dp // spacing between seat grid

    val horizontalPadding = 16.dp // margin around seat grid and guest count row
    val configuration = LocalConfiguration.current
    // The width comes from the whole screen width, less the padding on both sides and the two gaps
    // between three columns; on a 360dp screen that is (360 − 32 − 27) / 3 ≈ 100.3dp per tile. It
    // is only right while the panel spans the full screen width.
    val seatItemWidth = (configuration.screenWidthDp.dp - (2 * horizontalPadding) - (2 * seatSpacing)) / 3

    // Passed to every tile as its inset, so the visible square is this much smaller than the grid
    // cell.
    val itemRestViewSpacing = 8.dp
    // A plain Int of dp units, turned into Dp below; an 800dp-tall screen gives a height cap of
    // 650dp.
    val bottomSheetHeight = configuration.screenHeightDp - 150
    val varticalPadding = 24.dp
    val vArrangementSpacing = 12.dp

    // The height cap is the grid's only bound, so a long seat list scrolls inside the grid and
    // does not push the sheet past the cap.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = bottomSheetHeight.dp)
            .background(color = Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = horizontalPadding,
                    vertical = varticalPadding
                ),
            verticalArrangement = Arrangement.spacedBy(vArrangementSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            // The lambda parameter shadows the nullable argument, so inside this block the count
            // is a non-null Int.
            guestCount?.let { guestCount ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(vArrangementSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.seat_order_select_seat),
                        style = AppTypography.title().copy(AppColors.titleText()),
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_seat_guest),
                            contentDescription = null,
                        )
                        Text(
                            text = stringResource(R.string.phone_seat_guest, guestCount.toString()),
                            style = AppTypography.label.copy(AppColors.labelText()),
                        )
                    }
                }
            }

            // Column width and gaps here must match the seatItemWidth formula, or tiles will not
            // fill the row evenly.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                verticalArrangement = Arrangement.spacedBy(seatSpacing),
                horizontalArrangement = Arrangement.spacedBy(seatSpacing),
            ) {
                // Each seat becomes one grid item with no key, so items are identified by their
                // position in seatList.
                seatList.forEach { seatInfo ->
                    item {
                        // onDelete is wrapped to bind this seat. When it is null it stays null,
                        // and the tile shows no badge.
                        SeatItemView(
                            size = seatItemWidth,
                            inset = itemRestViewSpacing,
                            seatNumber = seatInfo.seatNumber,
                            dishQuantity = seatInfo.dishQuantity,
                            onClick = { onSelected(seatInfo) },
                            onDelete = onDelete?.let { { it(seatInfo) } },
                        )
                    }
                }
                // A null guestCount counts as 0, so the add tile is then shown whenever onAddSeat
                // is set; a count of 98 shows it, 99 or more hides it.
                if (onAddSeat != null && ((guestCount ?: 0) < 99)) {
                    item {
                        AddSeatItemView(
                            size = seatItemWidth,
                            inset = itemRestViewSpacing,
                            onClick = onAddSeat,
                        )
                    }
                }
            }
        }
        // Declared after the Column, so the icon is drawn above the content at the Box's top-end
        // corner.
        onClose?.let { close ->
            Image(
                painter = painterResource(R.drawable.ic_choose_seat_close),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = vArrangementSpacing,
                        end = vArrangementSpacing
                    )
                    .clickableNoIndication(onClick = close)
            )
        }
    }

}

/**
 * guestCount is non-null here, so the header row always shows in sheet mode. The nested call
 * passes onClose and no content, so it resolves to the panel overload above, not to this one.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ChooseSeatSheetView(
    seatList: List<ChooseSeatItemModel>,
    guestCount: Int, // only show guestCount when using in BottomSheet mode
    onSelected: (ChooseSeatItemModel) -> Unit,
    onDelete: ((ChooseSeatItemModel) -> Unit)? = null, // show delete if not null
    onAddSeat: (() -> Unit)? = null,
    content: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit,
) {
    // hide() is a suspend function on ModalBottomSheetState, so it is launched in the scope handed
    // to sheetContent. onSelected runs first, and the sheet starts closing only after it returns.
    BottomSheetHelper(
        sheetContent = { state, scope ->
            ChooseSeatSheetView(
                seatList = seatList,
                guestCount = guestCount,
                onSelected = { model ->
                    onSelected.invoke(model)
                    scope.launch { state.hide() }
                },
                onDelete = onDelete,
                onAddSeat = onAddSeat,
                onClose = { scope.launch { state.hide() } }
            )
        },
        content = content,
    )
}

@Composable
private fun AddSeatItemView(
    size: Dp,
    inset: Dp,
    onClick: () -> Unit
) {
    // With a 100dp cell and an 8dp inset the tile is 92dp, which leaves an 8dp strip along the top
    // and end edges.
    Box(
        modifier = Modifier
            .size(size),
        contentAlignment = Alignment.BottomStart
    ) {

        // real view
        Box(
            modifier = Modifier
                .size(size - inset)
                .clip(AppShapes.seatCorner())
                .background(AppColors.seatBackground())
                .clickableNoIndication(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // Fixed at 40dp whatever the tile size, and tinted with the seat icon colour.
            Image(
                painter = painterResource(R.drawable.ic_seat_add),
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(AppColors.seatIcon())
            )
        }

    }
}

@Composable
private fun SeatItemView(
    size: Dp,
    inset: Dp,
    seatNumber: Int,
    dishQuantity: Int,
    onClick: () -> Unit,
    onDelete: (() -> Unit)? = null,
) {
    // The same cell-and-inset layout as AddSeatItemView, so seat tiles and the add tile line up in
    // the grid.
    Box(
        modifier = Modifier
            .size(size),
        contentAlignment = Alignment.BottomStart
    ) {

        // real view
        Box(
            modifier = Modifier
                .size(size - inset)
                .clip(AppShapes.seatCorner())
                .background(AppColors.seatBackground())
                .clickableNoIndication(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The localised seat word is followed by a space and the number, for example
                // "<seat word> 3".
                Text(
                    text = "${stringResource(R.string.seat_order_seat)} $seatNumber",
                    style = AppTypography.body(),
                )

                // The count is passed to the format string as a String argument, not as an Int.
                Text(
                    text = stringResource(R.string.phone_seat_dish_items, dishQuantity.toString()),
                    style = AppTypography.caption().copy(Color(0xFF595959)),
                )
            }
        }

        // Drawn after the tile and pinned to the cell's top-end corner, the 24dp badge extends
        // into the 8dp strip and covers about 16dp of the tile's corner.
        onDelete?.let { delete ->
            Image(
                painter = painterResource(R.drawable.ic_choose_sear_delete),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .clickableNoIndication(onClick = delete)
            )
        }

    }
}
