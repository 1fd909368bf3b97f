/*
 * Transport contract: open and close report success as booleans, and getHttpConnection may return
 * null.
 */
package app.printer.connection;

import com.brother.sdk.lmprinter.HttpConnection;

public interface Connection {
    boolean close();

    HttpConnection getHttpConnection();

    boolean open();
}
