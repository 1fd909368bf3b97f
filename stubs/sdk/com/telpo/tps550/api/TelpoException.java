// Stand-in for the Telpo TPS550 SDK's TelpoException (no registry serves it): the app names it only in throws clauses.
package com.telpo.tps550.api;

public class TelpoException extends Exception {
    public TelpoException(String message) {
        super(message);
    }
}
