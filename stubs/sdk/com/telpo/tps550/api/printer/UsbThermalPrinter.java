// Stand-in for the Telpo TPS550 SDK's UsbThermalPrinter (no registry serves it): only the members the app calls.
// The built-in printer is a plain in-memory device: each print() moves the added texts to record,
// so that a test can read what was printed.
package com.telpo.tps550.api.printer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbThermalPrinter {
    /** Lines printed so far, in order. */
    public static final List<String> record = Collections.synchronizedList(new ArrayList<>());

    private final List<String> pending = new ArrayList<>();

    public UsbThermalPrinter(Context context) {
    }

    public void setAlign(int align) {
    }

    public void setSize(int width, int height) {
    }

    public void setPosX(int posX) {
    }

    public void setTextSize(int textSize) {
    }

    public void addText(String text) {
        pending.add(text);
    }

    public void print() {
        record.addAll(pending);
        pending.clear();
    }

    public void reset() {
        pending.clear();
    }
}
