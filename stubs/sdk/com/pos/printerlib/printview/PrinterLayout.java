// Stand-in for com.pos.printerlib (TianYu printer SDK; no registry serves it): only the members the app calls.
// A vertical layout that the app fills with views; viewToBitmap() draws it 384 px wide and hands the
// texts it holds to Printer.record.
package com.pos.printerlib.printview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pos.printerlib.Printer;

public class PrinterLayout extends LinearLayout {
    public static final int PAPER_WIDTH = 384;

    private int lineSpace;
    private Typeface font = Typeface.MONOSPACE;

    public interface ViewToBitmapListener {
        void success(Bitmap bitmap);

        void failure();
    }

    public PrinterLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public int getLineSpace() { return lineSpace; }
    public void setLineSpace(int lineSpace) { this.lineSpace = lineSpace; }
    public Typeface getFont() { return font; }
    public void setFont(Typeface font) { this.font = font; }

    private static int gravityOf(int position) {
        return position == 1 ? Gravity.CENTER_HORIZONTAL : position == 2 ? Gravity.END : Gravity.START;
    }

    public void addText(TextPrintLine line) {
        TextView view = new TextView(getContext());
        view.setText(line.getContent());
        view.setGravity(gravityOf(line.getPosition()));
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addBitmap(BitmapPrintLine line) {
        ImageView view = new ImageView(getContext());
        view.setImageBitmap(line.getBitmap());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravityOf(line.getPosition());
        addView(view, params);
    }

    private static void collectTexts(View view) {
        if (view instanceof TextView) {
            Printer.record.add("text " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            Printer.record.add("image");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i));
        }
    }

    public void viewToBitmap(ViewToBitmapListener listener) {
        try {
            measure(MeasureSpec.makeMeasureSpec(PAPER_WIDTH, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(PAPER_WIDTH, Math.max(1, getMeasuredHeight()), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            for (int i = 0; i < getChildCount(); i++) collectTexts(getChildAt(i));
            listener.success(bitmap);
        } catch (RuntimeException e) {
            listener.failure();
        }
    }
}
