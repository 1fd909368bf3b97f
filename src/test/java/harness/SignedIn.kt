package harness

import android.app.Application
import android.os.Looper
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.HttpClients
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Logs in at the backend stand-in and keeps the session as LoginViewModel does, through UserRepository.saveUser. */
object SignedIn {
    fun login(app: Application, username: String = "manager", password: String = "manager123"): UserInfo = runBlocking {
        BackendStandIn.start()
        Utils.init(app)
        FirebaseStart.start(app)
        val info = LoginRepository(Api3Provider().dataService3, app).login(username, password, "mobile").getOrThrow()!!
        UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)).saveUser(info)
        info
    }

    /** Runs the main looper (where viewModelScope works) until [done] holds, for at most 10 s. */
    fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for 2 s, so that what a screen still writes to the app cache ends before the next test uses it. */
    fun settle() = repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
}
