/*
 * Bridges logging between Java and the native layer through JNIWrapper. Native log entries arrive
 * as JSON strings and are turned into Log objects for a Java callback, while Java code can send
 * entries down in either of two formats. A level callback can also be registered under an
 * identification code. The getCaller helpers read the current stack trace to name the code that
 * called them.
 */
package com.brother.ptouch.sdk;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import com.brother.sdk.lmprinter.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalLogger {
    public static void addLogCallback(Consumer<Log> callback) {
        // the native layer delivers each log entry as a JSON string
        JNIWrapper.addCallbackGlobalLoggingJNI(new Consumer<String>() {
            @Override
            public void accept(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // Each field uses a strict getter, so an entry with a missing key, or with a
                    // level or code that is not a number, throws JSONException. That entry is
                    // printed and dropped and never reaches the callback.
                    String timeStamp = jsonObject.getString("timeStamp");
                    int level = jsonObject.getInt("level");
                    String errorDescription = jsonObject.getString("errorDescription");
                    int errorCode = jsonObject.getInt("errorCode");
                    String whereCause = jsonObject.getString("whereCause");
                    String identificationCode = jsonObject.getString("identificationCode");
                    Log log = new Log(timeStamp, Log.Level.valueOf(level), errorDescription, errorCode, whereCause, identificationCode);
                    callback.accept(log);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void sendLogV3(Log.Level level, String errorDescription, int errorCode, String whereCause, Integer lineNumber) {
        JNIWrapper.sendLogToGlobalLoggingV3JNI(level.getID(), errorDescription, errorCode, whereCause, lineNumber);
    }

    public static void sendLogV4(Log.Level level, String errorDescription, int errorCode, String whereCause, Integer lineNumber) {
        JNIWrapper.sendLogToGlobalLoggingV4JNI(level.getID(), errorDescription, errorCode, whereCause, lineNumber);
    }

    public static void setLogLevelCallback(String indentCode, Function<Integer, Integer> callback) {
        JNIWrapper.setNewGlobalLoggingJNI(indentCode, new Function<Integer, Integer>() {
            public Integer apply(Integer id) {
                return callback.apply(id);
            }
        });
    }

    public static String getCallerFileName() {
        // Frame 3 is a fixed depth in the stack, so calling these helpers through an extra wrapper
        // method shifts which caller is reported.
        return Thread.currentThread().getStackTrace()[3].getFileName();
    }

    public static int getCallerLineNumber() {
        return Thread.currentThread().getStackTrace()[3].getLineNumber();
    }

    public static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }
}
