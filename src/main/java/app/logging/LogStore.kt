package app.logging

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils

class LogStore {
	companion object {
		/**
		 * Resolved once, when the companion is first used.
		 */
		val logDir = Utils.getApp().filesDir.absolutePath + "/logan_v1"

		fun isDevEnv(): Boolean {
			// Any package name containing "dev" counts as the dev environment.
			return AppUtils.getAppPackageName().contains("dev")
		}

		/**
		 * Log files are kept for seven days; the builder takes the retention in days.
		 */
		fun init(context: Context, encryptKey: String) {
			com.dianping.logan.Logan.init(
				com.dianping.logan.LoganConfig.Builder()
					.setCachePath(context.filesDir.absolutePath)
					.setPath(logDir)
					.setEncryptKey16(encryptKey.toByteArray(Charsets.UTF_8))
					.setEncryptIV16(encryptKey.toByteArray(Charsets.UTF_8))
					.setDay(7L)
					.setMaxFile(50)
					.build()
			)
		}

		fun report(bean: LogBean) {
			LogReporter.sendLogAsync("event",bean)
		}

		// Writes the payload to the local log store; failures are ignored
		fun writeLog(log: LogBean,code: Int = 2,logType: String = "network") {
			// Serialization and store errors are caught, so logging never throws to callers.
			try {
				com.dianping.logan.Logan.w(GsonUtils.toJson(LogReporter.buildPayload(logType,log)),code)
			} catch (e: Throwable){
			}
		}
	}
}
