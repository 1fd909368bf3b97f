package com.fensaren.phone_order.place_order.view_model

/** Adding one more of a dish to the cart, or taking one away. */
enum class DishesOperate { Add, Sub }

/** Which kind of extra a choice belongs to: an option (free) or a need (priced). */
enum class ExtraType { Options, Needs }
