/*
 * Keeps one process-wide BluetoothAdapter in a static field, plus per-instance address and name
 * strings; findPairedDevice matches against address.
 */
package app.printer.connection;

import android.bluetooth.BluetoothAdapter;

public class BluetoothAdapterHolder {


    public static BluetoothAdapter adapter;
    public static BluetoothAdapter getAdapter() {
        return adapter;
    }
    public static void setAdapter(BluetoothAdapter adapter) {
        BluetoothAdapterHolder.adapter = adapter;
    }

    public String address = "";
    public String name    = "";
}
