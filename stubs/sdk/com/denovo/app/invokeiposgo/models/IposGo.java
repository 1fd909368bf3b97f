// Stand-in for the Dejavoo iPOSgo invoke library (com.denovo.app.invokeiposgo; no registry serves it): the
// members the app calls. The library's shared launcher is the app's copy of it, app.launcher.PaymentAppLauncher.
package com.denovo.app.invokeiposgo.models;

import app.launcher.PaymentAppLauncher;

public class IposGo {
    public static PaymentAppLauncher paymentLauncher;
}
