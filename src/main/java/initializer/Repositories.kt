package initializer

import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

/**
 * The repositories a web page's bridge works with, set when the page's view model starts.
 */
object Repositories {
    var loginRepository: LoginRepository? = null
    var userRepository: UserRepository? = null
    var shopRepository: ShopRepository? = null
}

fun initRepositories(loginRepository: LoginRepository, userRepository: UserRepository, shopRepository: ShopRepository) {
    Repositories.loginRepository = loginRepository
    Repositories.userRepository = userRepository
    Repositories.shopRepository = shopRepository
}
