// Stand-in for com.pos.printerlib (TianYu printer SDK; no registry serves it): only the members the app calls.
package com.pos.printerlib.printview;

public class TextPrintLine {
    private String content = "";
    private int position;
    private boolean bold;
    private boolean invert;
    private boolean italic;
    private int size = 24;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isInvert() { return invert; }
    public void setInvert(boolean invert) { this.invert = invert; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean italic) { this.italic = italic; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
}
