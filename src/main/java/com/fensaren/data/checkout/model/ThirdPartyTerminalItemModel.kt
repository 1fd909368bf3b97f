package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A third-party payment terminal bound to a shop. ecr holds the terminal's address and posId its
 * port; nullable names the fields that may be cleared on upsert. Serializable, since it is passed
 * to the terminal setting page.
 */
data class ThirdPartyTerminalItemModel(
    @SerializedName("shop_id")
    val shopId: String? = null,
    val ecr: String? = null,
    val type: String? = null,
    val ext2: String? = null,
    @SerializedName("pos_id")
    val posId: String? = null,
    val sn: String? = null,
    val nullable: List<String>? = null,
    val terminal_id: String? = null,
    val terminal_name: String? = null
) : Serializable
