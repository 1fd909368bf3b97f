/*
 * Wraps a named progress task kept by JNIWrapper. Construction registers the name and stores the
 * returned id. removeTask, which finalize also calls, passes that id back for removal, and any
 * non-Success result is logged through GlobalLogger.
 */
package com.brother.ptouch.sdk

import com.brother.sdk.lmprinter.Log

class ProgressTask(name: String) {
    val taskName: String
    var taskId: Int

    init {
        taskName = name
        taskId = JNIWrapper.ProgressRegisterTaskJNI(this.taskName)
    }

    fun checkResult(resultCode: Int, message: String) {
        // Any code other than Success (0) is logged as an error with the caller's file name and
        // line number.
        if (resultCode != ErrorCode.Success.id) {
            GlobalLogger.sendLogV4(
                Log.Level.Error, message, resultCode,
                GlobalLogger.getCallerFileName(), GlobalLogger.getCallerLineNumber()
            )
            when (resultCode) {
                ErrorCode.InvalidArgument.id -> {
                }
                ErrorCode.TaskNotFound.id -> {
                }
                else -> {
                }
            }
        }
    }

    fun removeTask() {
        checkResult(JNIWrapper.ProgressRemoveTaskJNI(this.taskId), "Failed to remove task")
    }

    fun finalize() {
        removeTask()
    }

    enum class ErrorCode(val id: Int) {
        Success(0),
        TaskNotFound(-1),
        InvalidArgument(-2);
    }
}
