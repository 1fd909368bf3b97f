/*
 * Holds Compose-observable state for guide step 3: the selection, the text inputs, the suggestion
 * and history lists, the loading flag, the current step, and the measured bounds and scroll values
 * used to place and scroll the guide.
 */
package app.guide

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Rect

class Step3GuideState {
    /**
     * Starts at -1, which is not a valid list index.
     */
    val selectedIndex = mutableStateOf(-1)
    val title = mutableStateOf("")
    val subtitle = mutableStateOf("")
    val quantity = mutableStateOf("1")
    /**
     * Declared var, so the list object itself can be replaced, not only its contents.
     */
    var suggestions = mutableStateListOf<String>()
    var history = mutableStateListOf<String>()
    val isLoading = mutableStateOf(false)
    /**
     * scrollToStep scrolls to scrollOffset when this is 2, and to maxScroll for any other value.
     */
    val currentStep = mutableStateOf(1)

    val stepBounds = mutableStateOf(Rect.Zero)
    val dialogBounds = mutableStateOf(Rect.Zero)
    val contentBounds = mutableStateOf(Rect.Zero)
    val scrollOffset = mutableStateOf(0f)

    val anchorBounds = mutableStateOf(Rect.Zero)
    val maxScroll = mutableStateOf(0f)
    val targetBounds = mutableStateOf(Rect.Zero)
    val viewportBounds = mutableStateOf(Rect.Zero)
    val containerBounds = mutableStateOf(Rect.Zero)
}
