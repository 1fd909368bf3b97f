/*
 * Represents one log entry and formats it as a single line. Level ranks severity by its numeric
 * iD, and the companion picks the most severe entry of a list to describe the whole list.
 */
package com.brother.sdk.lmprinter

import android.annotation.SuppressLint

class Log(
    val timeStamp: String,
    val level: Log.Level,
    val errorDescription: String,
    val errorCode: Int,
    val whereCause: String,
    val identificationCode: String
) {

    @SuppressLint("DefaultLocale")
    override fun toString(): String {
        // The output order differs from the constructor: timestamp, whereCause, level name, code,
        // then the description, with identificationCode in parentheses.
        return "%s %s %s %d : %s (%s)".format(
            timeStamp,
            whereCause,
            level.name,
            errorCode,
            errorDescription,
            identificationCode
        )
    }

    enum class Level(var iD: Int) {
        Notice(1), Warning(2), Error(3);

        companion object {
            @JvmStatic
            fun valueOf(id: Int): Level? {
                return fromId(id)
            }

            /**
             * Returns null for any id outside 1 to 3.
             */
            fun fromId(id: Int): Level? {
                for (level in values()) {
                    if (id == level.iD) {
                        return level
                    }
                }
                return null
            }
        }
    }

    companion object {
        fun findMostSevere(allLogs: List<Log>): Log? {
            var mostSevere: Log? = null
            for (log in allLogs) {
                // The >= makes ties go to the later log. For [Error A, Warning B, Error C] the
                // result is C, and an empty list gives null.
                if (mostSevere == null || log.level.iD >= mostSevere.level.iD) {
                    mostSevere = log
                }
            }
            return mostSevere
        }

        /**
         * Gives an empty string when the list is empty.
         */
        fun toDescription(allLogs: List<Log>): String = findMostSevere(allLogs)?.toString() ?: ""
    }
}
