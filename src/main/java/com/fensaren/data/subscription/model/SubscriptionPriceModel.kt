/*
 * Pairs group info with a list of prices, which defaults to empty.
 */
package com.fensaren.data.subscription.model

data class SubscriptionPriceModel(
    var product_price_group_info: ProductPriceGroupInfo = ProductPriceGroupInfo(),
    var product_price_list: List<ProductPriceList> = listOf<ProductPriceList>(),
)
