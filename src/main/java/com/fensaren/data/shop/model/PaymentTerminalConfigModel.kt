/*
 * Holds one payment terminal's connection settings, serializable and read from JSON with
 * connect_type as the key for connectType, plus extension properties that derive its display text
 * and remote flag.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentTerminalConfigModel(
    var sn: String? = null,
    var ip: String = "",
    var port: String = "",
    var name: String = "",
    var model: String? = null,
    var description: String? = null,
    @SerializedName("connect_type")
    var connectType: String? = null,
) : Serializable

/**
 * A fixed list of two brands; the getter below hands out this same list.
 */
private val terminalBrandInfoList = listOf(TerminalBrandInfo.PAX, TerminalBrandInfo.ADY_PAX)

fun getTerminalBrandInfoList(): List<TerminalBrandInfo> = terminalBrandInfoList

val PaymentTerminalConfigModel.terminalDescription get(): String {
    // A null or empty description falls back to the IP address.
    return if (description?.isNotEmpty() == true) {
        description ?: ""
    } else {
        ip
    }
}

val PaymentTerminalConfigModel.terminalName get(): String {
    // A null or empty model shows the name without a suffix.
    return if (model?.isNotEmpty() == true) {
        "$name(${model ?: ""})"
    } else {
        name
    }
}

/**
 * The match is exact and case-sensitive, so a null connectType gives false.
 */
val PaymentTerminalConfigModel.isRemoteTerminal get()
    = connectType == "WyndMe" || connectType == "Dejavoo"
