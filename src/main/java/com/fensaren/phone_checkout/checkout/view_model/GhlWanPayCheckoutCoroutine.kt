/*
 * Stores or wipes the default pay device, then either opens the pay activity or pays directly with
 * that device.
 */
package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity

internal suspend fun ghlWanPayCheckoutCoroutine(model: CheckoutViewModel, saveDeviceId: Boolean, deviceId: String, clearDeviceId: Boolean, isGoWanDeviceList: Boolean, activity: Activity) {
    // Save or clear the default pay device ID
    if (saveDeviceId) {
        model.checkoutRepository.saveDefaultPayDeviceId(deviceId)
    } else if (clearDeviceId) {
        model.checkoutRepository.saveDefaultPayDeviceId("")
    }

    if (isGoWanDeviceList) {
        model.startPayActivity(activity, deviceId)

    } else {
        model.payWithCheckout(deviceId)
    }
}
