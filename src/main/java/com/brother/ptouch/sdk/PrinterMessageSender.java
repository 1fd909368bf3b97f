/*
 * Posts printer status messages to a Handler held in static fields. Each message carries
 * messageWhat and the status name as its obj, and nothing is sent while the handler is null.
 */
package com.brother.ptouch.sdk;

import android.os.Handler;
import android.os.Message;

// send デバイス状態を呼び出し元に返す
public class PrinterMessageSender {
    public static Handler handler;
    public static int messageWhat;

    public static Handler getHandler() { return handler; }
    public static int getMessageWhat() { return messageWhat; }

    public static void sendStatusMessage(PrinterInfo.Msg msgID) {
        if (getHandler() == null)
            return;
        Message message = new Message();
        message.what   = getMessageWhat();
        message.obj    = msgID.toString();
        getHandler().sendMessage(message);
    }
}
