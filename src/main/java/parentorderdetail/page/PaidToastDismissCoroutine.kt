/*
 * Waits 2000 milliseconds, then sets the paid-toast flag to false so the toast hides.
 */
package parentorderdetail.page

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun PaidToastDismissCoroutine(showPaidToast: MutableState<Boolean>) {
    delay(2000)
    showPaidToast.value = false
}
