/*
 * True only when status is "activated" and the rule's is_open passes isTrue(); a null rule or null
 * is_open gives false.
 */
@file:JvmName("PointsActivityModelKt")

package com.fensaren.data.crm.model

import util.isTrue

fun PointsActivityModel.isPointPaymentRuleOpen(): Boolean =
    status == "activated" && payment_rule != null && payment_rule.is_open?.isTrue() == true
