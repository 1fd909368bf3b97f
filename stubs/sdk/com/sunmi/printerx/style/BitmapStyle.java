// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.ImageAlgorithm;

public class BitmapStyle extends BaseStyle {
    public ImageAlgorithm algorithm;

    public static BitmapStyle getStyle() {
        return new BitmapStyle();
    }

    public BitmapStyle setAlgorithm(ImageAlgorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }
}
