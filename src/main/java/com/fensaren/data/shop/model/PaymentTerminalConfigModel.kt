package com.fensaren.data.shop.model

private val terminalBrandInfoList = listOf(TerminalBrandInfo.PAX, TerminalBrandInfo.ADY_PAX)

fun getTerminalBrandInfoList(): List<TerminalBrandInfo> = terminalBrandInfoList

val PaymentTerminalConfigModel.terminalDescription get(): String {
    // A null or empty description falls back to ip.
    return if (description?.isNotEmpty() == true) {
        description ?: ""
    } else {
        ip
    }
}

val PaymentTerminalConfigModel.terminalName get(): String {
    // The suffix depends on description, not model, and a null model yields "name()".
    return if (description?.isNotEmpty() == true) {
        "$name(${model ?: ""})"
    } else {
        name
    }
}

val PaymentTerminalConfigModel.isRemoteTerminal get()
    = connectType == "WyndMe" || connectType == "Dejavoo"
