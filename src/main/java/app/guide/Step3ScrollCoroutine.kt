package app.guide

import androidx.compose.foundation.ScrollState

/**
 * @param guideState guide state
 * @param scrollState scroll container state
 */
suspend fun scrollToStep(guideState: Step3GuideState, scrollState: ScrollState) {
    // Step 2 scrolls to scrollOffset and every other step scrolls to maxScroll, with fractions
    // dropped (12.7f becomes 12).
    if (guideState.currentStep.value == 2) {
        scrollState.scrollTo(guideState.scrollOffset.value.toInt())
    } else {
        scrollState.scrollTo(guideState.maxScroll.value.toInt())
    }
}
