// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;

public class BaseStyle {
    public int width = -1;
    public int height = -1;
    public int posX;
    public int posY;
    public Align align = Align.LEFT;

    public static BaseStyle getStyle() {
        return new BaseStyle();
    }

    public BaseStyle setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseStyle setHeight(int height) {
        this.height = height;
        return this;
    }

    public BaseStyle setPosX(int posX) {
        this.posX = posX;
        return this;
    }

    public BaseStyle setPosY(int posY) {
        this.posY = posY;
        return this;
    }

    public BaseStyle setAlign(Align align) {
        this.align = align;
        return this;
    }
}
