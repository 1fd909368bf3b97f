// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poslinksemiintegration.manage;

public class InitResponse {
    private final String responseCode;
    private final String responseMessage;
    private final String sn;
    private final String modelName;
    private final String appName;
    private final String appVersion;

    public InitResponse(String responseCode, String responseMessage, String sn, String modelName, String appName, String appVersion) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.sn = sn;
        this.modelName = modelName;
        this.appName = appName;
        this.appVersion = appVersion;
    }

    public String responseCode() { return responseCode; }
    public String responseMessage() { return responseMessage; }
    public String sn() { return sn; }
    public String modelName() { return modelName; }
    public String appName() { return appName; }
    public String appVersion() { return appVersion; }
}
