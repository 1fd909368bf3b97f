/*
 * Network target: an address, or a model name plus an exactMatch flag passed to discovery.
 */
package app.printer.connection;

public class ConnectionSettings {
    public boolean exactMatch;
    public String address;
    public String modelName;
}
