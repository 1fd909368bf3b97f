/*
 * Declares a Serializable response type that has no properties of its own.
 */
package com.fensaren.data.shop.model

import java.io.Serializable

class OnlinePaymentChannelResp : Serializable
