// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poslinksemiintegration;

public class ExecutionResult<T> {
    private final boolean successful;
    private final T response;
    private final String message;

    public ExecutionResult(boolean successful, T response, String message) {
        this.successful = successful;
        this.response = response;
        this.message = message;
    }

    public boolean isSuccessful() { return successful; }
    public T response() { return response; }
    public String message() { return message; }

    @Override
    public String toString() {
        return "ExecutionResult{successful=" + successful + ", message=" + message + "}";
    }
}
