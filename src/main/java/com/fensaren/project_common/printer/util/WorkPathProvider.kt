package com.fensaren.project_common.printer.util

import android.content.Context

/** Folders where the Brother SDK keeps its temporary print files. */
object WorkPathProvider {
    fun getInAppWorkPath(context: Context): String = context.filesDir.absolutePath
    fun getExternalWorkPath(context: Context): String = (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
}
