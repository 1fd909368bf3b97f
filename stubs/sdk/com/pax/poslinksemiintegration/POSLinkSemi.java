// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poslinksemiintegration;

import android.content.Context;

import com.pax.poscore.LogSetting;
import com.pax.poscore.commsetting.CommunicationSetting;

public class POSLinkSemi {
    private static final POSLinkSemi INSTANCE = new POSLinkSemi();
    /** Whether the stand-in terminal answers; a test may turn it off to see the no-terminal paths. */
    public static boolean available = true;

    private LogSetting logSetting;

    public static POSLinkSemi getInstance() {
        return INSTANCE;
    }

    public Terminal getTerminal(Context context, CommunicationSetting setting) {
        return available && setting != null ? new Terminal(setting) : null;
    }

    public void removeTerminal(Terminal terminal) {
    }

    public void setLogSetting(LogSetting logSetting) {
        this.logSetting = logSetting;
    }
}
