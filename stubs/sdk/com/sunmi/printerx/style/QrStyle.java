// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.ErrorLevel;
import com.sunmi.printerx.enums.Rotate;

public class QrStyle extends BaseStyle {
    public int dot;
    public ErrorLevel errorLevel;
    public Rotate rotate = Rotate.ROTATE_0;

    public static QrStyle getStyle() {
        return new QrStyle();
    }

    public QrStyle setDot(int dot) {
        this.dot = dot;
        return this;
    }

    public QrStyle setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
        return this;
    }

    public QrStyle setRotate(Rotate rotate) {
        this.rotate = rotate;
        return this;
    }
}
