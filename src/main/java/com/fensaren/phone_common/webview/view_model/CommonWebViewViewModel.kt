/*
 * Adds nothing of its own: it passes both repositories straight to DataProtocolViewModel and
 * inherits all behaviour from it.
 */
package com.fensaren.phone_common.webview.view_model

import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.web_page.view_model.DataProtocolViewModel

class CommonWebViewViewModel constructor(
    userRepository: UserRepository,
    shopRepository: ShopRepository
) : DataProtocolViewModel(userRepository, shopRepository) {

}
