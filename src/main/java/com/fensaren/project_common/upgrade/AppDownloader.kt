/*
 * Defines a three-state enum for how far an app file's download has got; the class has no other
 * members.
 */
package com.fensaren.project_common.upgrade

class AppDownloader {

    enum class FileStatus {
        /**
         * 应用文件没有下载过
         */
        NOT_DOWNLOADED,

        /**
         * 应用文件已经下载过，但是没有下载完成
         */
        PARTIAL_DOWNLOADED,

        /**
         * 应用文件已经下载过，并且下载完成了
         */
        COMPLETED
    }

}
