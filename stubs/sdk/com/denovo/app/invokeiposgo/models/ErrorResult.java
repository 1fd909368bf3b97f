// Stand-in for the Dejavoo iPOSgo invoke library (com.denovo.app.invokeiposgo; no registry serves it): the
// members the app calls. These are the Gson shapes of what the payment app returns.
package com.denovo.app.invokeiposgo.models;

public class ErrorResult {
    private int error_code;
    private String error_message;

    public ErrorResult(int error_code, String error_message) {
        this.error_code = error_code;
        this.error_message = error_message;
    }

    public int getError_code() { return error_code; }
    public String getError_message() { return error_message; }
}
