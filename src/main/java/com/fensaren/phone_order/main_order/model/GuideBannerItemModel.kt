package com.fensaren.phone_order.main_order.model

/** A guide banner shown above the order tabs until it is closed. */
class GuideBannerItemModel
