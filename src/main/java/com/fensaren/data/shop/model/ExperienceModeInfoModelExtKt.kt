/*
 * Tests whether the experience mode status marks the mode as open.
 */
@file:JvmName("ExperienceModeInfoModelExtKt")

package com.fensaren.data.shop.model

/**
 * A null status, or any other string such as "Open", yields false.
 */
fun ExperienceModeInfoModel.isOpenExperienceMode()  = status == "open"
