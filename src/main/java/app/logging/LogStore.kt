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
		 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, seven days; it fits in Int before widening.
		 */
		fun init(context: Context, encryptKey: String) {
			q0.a_2.a(
				q0.b.b_2()
					.b(context.filesDir.absolutePath)
					.g(logDir)
					.e(encryptKey.toByteArray(Charsets.UTF_8))
					.d(encryptKey.toByteArray(Charsets.UTF_8))
					.c((7 * 24 * 60 * 60 * 1000).toLong())
					.f(50)
					.a()
			)
		}

		fun report(bean: LogBean) {
			LogReporter.sendLogAsync("event",bean)
		}

		// Writes the payload to the local log store; failures are ignored
		fun writeLog(log: LogBean,code: Int = 2,logType: String = "network") {
			// Serialization and store errors are caught, so logging never throws to callers.
			try {
				q0.a_2.c(GsonUtils.toJson(LogReporter.buildPayload(logType,log)),code)
			} catch (e: Throwable){
			}
		}
	}
}
