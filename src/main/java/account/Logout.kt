package account

import android.content.Intent
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import router.RouteNavigator

/**
 * Clears the session kept on the device and opens the login screen on a new task, showing tips there
 * when it is not blank.
 */
suspend fun logoutAndNavigate(userRepository: UserRepository, shopRepository: ShopRepository, tips: String = "") {
    userRepository.phoneClearUserInfo()
    shopRepository.clearShopSettingCache()
    RouteNavigator.build("/phone_login/login")
        .withString("tips", tips)
        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        .navigation()
}

/**
 * Tells the server the token is given up, then, whatever the server answered, locks a device whose shop logs in
 * by PIN to the PIN screen (as splash does after it) or logs out on the device.
 */
fun performLogout(loginRepository: LoginRepository, userRepository: UserRepository, shopRepository: ShopRepository) {
    GlobalScope.launch(Dispatchers.Main) {
        loginRepository.logout()
        if (shopRepository.getPinLoginShopInfo()?.enable == true) {
            loginRepository.setPinNoLogin(true)
            RouteNavigator.build("/phone_login/pinLogin")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation()
        } else logoutAndNavigate(userRepository, shopRepository)
    }
}
