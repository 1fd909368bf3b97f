// Stand-in for com.pos.printerlib (TianYu printer SDK; no registry serves it): only the members the app calls.
package com.pos.printerlib.printview;

import android.graphics.Bitmap;

public class BitmapPrintLine {
    private final Bitmap bitmap;
    private int position;

    public BitmapPrintLine(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() { return bitmap; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
