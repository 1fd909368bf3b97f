package events

import router.RouteNavigator

object EmailSendEvents {
    /** A report e-mail was accepted by the server: the success page follows. */
    fun onSendSuccess() {
        RouteNavigator.navigate("/phone_report/report_send_email_success")
    }
}
