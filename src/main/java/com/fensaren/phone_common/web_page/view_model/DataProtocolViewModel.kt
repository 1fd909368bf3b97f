/*
 * Builds the flat map that describes the user and shop to a web page, from the locally stored user
 * and shop records only. A missing record or field becomes an empty string, so the map always
 * holds the same eleven keys.
 */
package com.fensaren.phone_common.web_page.view_model

import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

/**
 * What the app tells a web page about the logged-in user and the current shop.
 */
open class DataProtocolViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {

    suspend fun getUserInfo(): Map<String, Any> {
        val userInfo = userRepository.getUserInfoFromLocal()
        val user = userInfo?.user
        val shop = shopRepository.getShopInfoFromLocal()
        // The shop record wins over the user record for supplier_id, shop_id and shop_name, while
        // for country the user wins and the shop fills in. For example, with no shop stored,
        // shop_id comes from user.shopId; with neither record, it is "".
        return mapOf(
            "token" to (userInfo?.token ?: ""),
            "user_id" to (user?.userId ?: ""),
            "username" to (user?.username ?: ""),
            "nickname" to (user?.nickname ?: ""),
            "role" to (user?.role ?: ""),
            "supplier_id" to (shop?.supplierId ?: user?.supplierId ?: ""),
            "shop_id" to (shop?.shopId ?: user?.shopId ?: ""),
            "shop_name" to (shop?.name ?: user?.shopName ?: ""),
            "store_code" to (shop?.store_code ?: ""),
            "country" to (user?.country ?: shop?.country ?: ""),
            "currency" to (shop?.currency ?: ""),
        )
    }
}
