package account

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Signs the user out at the backend, clears the saved user and shop settings, and opens the
 * login screen as a new task.
 */
fun performLogout(loginRepository: LoginRepository, userRepository: UserRepository, shopRepository: ShopRepository) {
    MainScope().launch {
        loginRepository.logout()
        userRepository.phoneClearUserInfo()
        shopRepository.clearShopSettingCache()
        ARouter.getInstance().build("/phone_login/login")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
    }
}
