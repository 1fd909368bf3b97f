package session

import com.fensaren.project_common.net.TokenManager

/** The token that the session's requests carry. */
object SessionManager {
    fun getToken(): String = TokenManager.getCurrentToken()
}
