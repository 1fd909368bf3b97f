/*
 * Holds a taxpayer's identity, contact details, tax registration numbers and address as one
 * Serializable record, with every field nullable and defaulting to null.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class TaxpayerInfoModel(
    var contact_number: String? = null,
    var name: String? = null,
    var tin: String? = null,
    var id_doc_type: String? = null,
    var id_doc_no: String? = null,
    var email: String? = null,
    var remark: String? = null,
    var trn_list: List<TaxpayerInfoTrnModel>? = null,
    var address: TaxpayerInfoAddressModel? = null
) : Serializable
