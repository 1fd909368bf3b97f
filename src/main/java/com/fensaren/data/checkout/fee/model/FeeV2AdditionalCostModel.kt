/*
 * Immutable surcharge record holding a name, a calculation type, a string value and a taxable
 * flag; tax may be given for taxable surcharges.
 */
package com.fensaren.data.checkout.fee.model

import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * 加价费
 */
class FeeV2AdditionalCostModel {
    //名称
    val name: String
    val calcType: String
    //值
    val value: String
    //是否参与销售税计算
    val isTaxable: Boolean


    /**
     * 加价费参与税计算时的税项
     */
    val tax: TaxModel?

    constructor(name: String, calcType: String, value: String, isTaxable: Boolean, tax: TaxModel? = null) {
        this.name = name
        this.calcType = calcType
        this.value = value
        this.isTaxable = isTaxable
        // tax stays null unless passed, even when isTaxable is true.
        this.tax = tax
    }
}
