// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
// The SDK's native library is replaced by plain Java: logs go to the registered callbacks, and
// progress tasks are counted.
package com.brother.ptouch.sdk;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JNIWrapper {
    private static final List<Consumer<String>> logCallbacks = new ArrayList<>();
    private static final Map<String, Function<Integer, Integer>> levelCallbacks = new HashMap<>();
    private static final Map<Integer, String> tasks = new HashMap<>();
    private static int nextTaskId = 1;

    public static synchronized void addCallbackGlobalLoggingJNI(Consumer<String> callback) {
        logCallbacks.add(callback);
    }

    public static synchronized void setNewGlobalLoggingJNI(String indentCode, Function<Integer, Integer> callback) {
        levelCallbacks.put(indentCode, callback);
    }

    private static void send(int level, String errorDescription, int errorCode, String whereCause, Integer lineNumber) {
        String json;
        try {
            json = new JSONObject()
                    .put("timeStamp", String.valueOf(System.currentTimeMillis()))
                    .put("level", level)
                    .put("errorDescription", errorDescription == null ? "" : errorDescription)
                    .put("errorCode", errorCode)
                    .put("whereCause", whereCause == null ? "" : whereCause)
                    .put("lineNumber", lineNumber == null ? 0 : lineNumber)
                    .put("identificationCode", "")
                    .toString();
        } catch (JSONException e) {
            return;
        }
        List<Consumer<String>> callbacks;
        synchronized (JNIWrapper.class) {
            callbacks = new ArrayList<>(logCallbacks);
        }
        for (Consumer<String> callback : callbacks) callback.accept(json);
    }

    public static void sendLogToGlobalLoggingV3JNI(int level, String errorDescription, int errorCode, String whereCause, Integer lineNumber) {
        send(level, errorDescription, errorCode, whereCause, lineNumber);
    }

    public static void sendLogToGlobalLoggingV4JNI(int level, String errorDescription, int errorCode, String whereCause, Integer lineNumber) {
        send(level, errorDescription, errorCode, whereCause, lineNumber);
    }

    /** Returns the new task's id. */
    public static synchronized int ProgressRegisterTaskJNI(String taskName) {
        int id = nextTaskId++;
        tasks.put(id, taskName);
        return id;
    }

    /** Returns 0 when the task was registered, -1 otherwise. */
    public static synchronized int ProgressRemoveTaskJNI(int taskId) {
        return tasks.remove(taskId) != null ? 0 : -1;
    }
}
