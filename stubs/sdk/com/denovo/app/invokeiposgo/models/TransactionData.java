// Stand-in for the Dejavoo iPOSgo invoke library (com.denovo.app.invokeiposgo; no registry serves it): the
// members the app calls. These are the Gson shapes of what the payment app returns.
package com.denovo.app.invokeiposgo.models;

public class TransactionData {
    private String applicationType;

    public String getApplicationType() { return applicationType; }
}
