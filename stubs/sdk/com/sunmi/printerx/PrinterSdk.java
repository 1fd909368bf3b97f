// Stand-in for the Sunmi printerx SDK (not served by any registry): only the members the app calls.
// The built-in printer is a plain in-memory device: every line, image, code, cut, drawer opening
// and LCD text it is sent is kept in Printer.record, so that a test can read what was printed.
package com.sunmi.printerx;

import android.content.Context;
import android.graphics.Bitmap;

import com.sunmi.printerx.api.PrintResult;
import com.sunmi.printerx.enums.Command;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.enums.PrinterInfo;
import com.sunmi.printerx.enums.Status;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PrinterSdk {
    private static final PrinterSdk INSTANCE = new PrinterSdk();
    /** Whether the stand-in device offers a printer; a test may turn it off. */
    public static boolean available = true;

    private Printer printer;

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    public void getPrinter(Context context, PrinterListen listen) throws SdkException {
        if (available && printer == null) {
            printer = new Printer();
        }
        Printer current = available ? printer : null;
        listen.onDefPrinter(current);
        List<Printer> printers = new ArrayList<>();
        if (current != null) {
            printers.add(current);
        }
        listen.onPrinters(printers);
    }

    public void destroy() {
        printer = null;
    }

    /**
     * Does nothing in this stub, whereas printerx uses this call to turn its own log output on or
     * off.
     */
    public void log(boolean enable, String tag) {
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    public static class Printer {
        /** What the stand-in printer was sent, one entry each, in order. */
        public static final List<String> record = Collections.synchronizedList(new ArrayList<>());

        private final LineApi lineApi = new LineApi();
        private final CashDrawerApi cashDrawerApi = new CashDrawerApi();
        private final LcdApi lcdApi = new LcdApi();
        private final QueryApi queryApi = new QueryApi();

        public LineApi lineApi() {
            return lineApi;
        }

        public CashDrawerApi cashDrawerApi() {
            return cashDrawerApi;
        }

        public LcdApi lcdApi() {
            return lcdApi;
        }

        public QueryApi queryApi() {
            return queryApi;
        }
    }

    public static class LineApi {
        public void initLine(BaseStyle style) throws SdkException {
            Printer.record.add("initLine " + style.align);
        }

        public void printText(String text, TextStyle style) throws SdkException {
            Printer.record.add("text " + text);
        }

        /**
         * Only the texts are recorded here and the weights and styles are ignored, whereas
         * printerx prints the texts as columns sized by the weights.
         */
        public void printTexts(String[] texts, int[] weights, TextStyle[] styles) throws SdkException {
            Printer.record.add("texts " + Arrays.toString(texts));
        }

        public void printQrCode(String content, QrStyle style) throws SdkException {
            Printer.record.add("qr " + content);
        }

        public void printBarCode(String content, BarcodeStyle style) throws SdkException {
            Printer.record.add("barcode " + content);
        }

        public void printBitmap(Bitmap bitmap, BitmapStyle style) throws SdkException {
            Printer.record.add("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        public void printDividingLine(DividingLine line, int length) throws SdkException {
            Printer.record.add("divider " + line + " " + length);
        }

        public void autoOut() throws SdkException {
            Printer.record.add("out");
        }
    }

    public static class CashDrawerApi {
        private boolean open;

        public void open(PrintResult result) throws SdkException {
            open = true;
            Printer.record.add("drawer open");
            if (result != null) {
                result.onResult(0, null);
            }
        }

        /**
         * Gives true from the first open() onward in this stub, whereas printerx reads the
         * drawer's actual state.
         */
        public boolean isOpen() throws SdkException {
            return open;
        }
    }

    public static class LcdApi {
        public void config(Command command) throws SdkException {
            Printer.record.add("lcd " + command);
        }

        public void showText(String text, int size, boolean fill) throws SdkException {
            Printer.record.add("lcd text " + text);
        }
    }

    public static class QueryApi {
        /**
         * Always READY in this stub, whereas printerx reports the printer's current state.
         */
        public Status getStatus() throws SdkException {
            return Status.READY;
        }

        public String getInfo(PrinterInfo info) throws SdkException {
            return info == PrinterInfo.ID ? "SUNMI-STANDIN-0001" : "";
        }
    }
}
