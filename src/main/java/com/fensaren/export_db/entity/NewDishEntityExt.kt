/*
 * Extension helpers read the card or cash price from a SKU's or needing value's dual_price_list.
 * SKU helpers fall back to the SKU's own sale_price when no entry matches. The file also builds
 * one typed modifier list, either the new modifier_add_ons_list or the legacy option and needing
 * lists, which the needing and option filters then split.
 */
package com.fensaren.export_db.entity

import util.isTrue

/**
 * 双价相关字段，是双价的时候，dual_price_list才有值（>0）
 */

//双价参数
internal const val DualPriceTypeCard = "card_price"
internal const val DualPriceTypeCash = "cash_price"

internal fun SkuModel.getCardPrice(): Long {
    // Takes the first entry typed "card_price". A null list, an empty list, or a list holding only
    // "cash_price" returns the base sale_price.
    val dualP = this.dual_price_list?.firstOrNull { it.type == DualPriceTypeCard }
    return dualP?.sale_price ?: this.sale_price
}

internal fun ExtraNeedingValue.getCardPriceList(): List<Long>? {
    val dualP = this.dual_price_list?.firstOrNull { it.type == DualPriceTypeCard }
    // Returns null, not an empty list, when no card entry exists, so callers must handle null.
    return dualP?.price_list?.map { it.sale_price }
}

internal fun SkuModel.getCashPrice(): Long {
    val dualP = this.dual_price_list?.firstOrNull { it.type == DualPriceTypeCash }
    return dualP?.sale_price ?: sale_price
}

internal fun ExtraNeedingValue.getCashPriceList(): List<Long>? {
    val dualP = this.dual_price_list?.firstOrNull { it.type == DualPriceTypeCash }
    return dualP?.price_list?.map { it.sale_price }
}

/**
 * 获取sku的售卖价格
 * @param isCardPrice 是否为信用卡价格
 * @return Long 价格
 */
internal fun SkuModel.getSalePrice(isCardPrice:Boolean = true):Long {
    // The default of true means callers that omit the flag get the card price.
    return if (isCardPrice) getCardPrice() else getCashPrice()
}


internal fun ExtraNeedingValue.getSalePriceList(isCardPrice:Boolean = true):List<Long>? {
    return if (isCardPrice) this.getCardPriceList() else this.getCashPriceList()
}

internal fun SkuModel.hasDualPrice(): Boolean = this.dual_price_list?.isNotEmpty().isTrue()


internal fun DishModelEntity.modifierAddOnsList(): List<ExtraModel> {
    // A non-empty new list wins outright, and the legacy lists are then ignored even if filled.
    if (this.modifier_add_ons_list?.isNotEmpty().isTrue()) return this.modifier_add_ons_list!!
    if (this.extra_option_list?.isNotEmpty().isTrue() || this.extra_needing_list?.isNotEmpty().isTrue()) {
        val list = arrayListOf<ExtraModel>()
        this.extra_option_list?.let {
            list.addAll(it.map {
                // The copies are tagged so the filters below can tell the kinds apart; options
                // come before needings in the merged list.
                it.copy(type = "option")
            })
        }
        this.extra_needing_list?.let {
            list.addAll(it.map {
                it.copy(type = "needing")
            })
        }
        return list
    }
    return listOf()
}

internal fun DishModelEntity.modifierAddOnsNeedingList(): List<ExtraModel> {
    return this.modifierAddOnsList().filter {
        // This rebuilds the merged list on every call, and entries from modifier_add_ons_list
        // match only if they already carry this type.
        it.type == "needing"
    }
}

internal fun DishModelEntity.modifierAddOnsOptionList(): List<ExtraModel> {
    return this.modifierAddOnsList().filter {
        it.type == "option"
    }
}

internal fun ExtraNeedingValue.hasDualPrice(): Boolean = dual_price_list?.isNotEmpty().isTrue()
