// Stand-in for com.pos.printerlib (TianYu printer SDK; no registry serves it): only the members the app calls.
// The built-in printer is a plain in-memory device: what it is sent (texts of rendered layouts,
// bitmaps, prints, cuts) is kept in Printer.record, so that a test can read what was printed.
package com.pos.printerlib;

import android.content.Context;

import com.pos.printerlib.printview.BitmapPrintLine;
import com.pos.printerlib.status.PrinterStatusCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    private static final Printer INSTANCE = new Printer();
    /** What the stand-in printer was sent, one entry each, in order. */
    public static final List<String> record = Collections.synchronizedList(new ArrayList<>());

    private final List<BitmapPrintLine> pending = new ArrayList<>();
    private PrinterStatusCallback listener;
    private int concentration;

    public static Printer getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context) {
        return true;
    }

    public void setPrintConcentration(int concentration) {
        this.concentration = concentration;
    }

    public void setPrintListener(PrinterStatusCallback listener) {
        this.listener = listener;
    }

    public void cutPaper() {
        record.add("cut");
    }

    public String getPrinterVersion() {
        return "printerlib-standin-1.0";
    }

    public synchronized void addBitmap(BitmapPrintLine line) {
        pending.add(line);
    }

    public synchronized void print(int feedLines) {
        for (BitmapPrintLine line : pending) {
            record.add("bitmap " + line.getBitmap().getWidth() + "x" + line.getBitmap().getHeight());
        }
        pending.clear();
        record.add("print " + feedLines);
    }
}
