package app.data.api

import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.project_common.model.BaseModel
import lg.a_2
import lg.f_2
import lg.k_2
import lg.o_2
import lg.s_2

/**
 * Paths under o2oms are paired with "secret:merchant" and paths under orderpin with
 * "secret:delivery". A new method should follow the same pairing.
 */
interface PrintApi {

    @o_2("o2oms/dishes_order/v2/order/print")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun printDishesOrder(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("o2oms/delivery/v1/order/print")
    @k_2("secret:merchant", "url_key:domain_api_disoo")
    suspend fun printDeliveryOrder(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/report/v1/report/print")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printReport(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * printReport, printReportV2 and printReportV3 target separate version paths with the same
     * signature, so swapping one for another changes the endpoint hit.
     */
    @o_2("orderpin/report/v2/report/print")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printReportV2(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/order/b/v3/printer/label/print")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printLabel(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * The "{shop_id}" placeholder and the s_2 argument name are the same string. Renaming one
     * requires renaming the other.
     */
    @f_2("orderpin/printer/v1/printer_setting/cloud/auto_print/{shop_id}")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getAutoPrintSetting(@s_2("shop_id") shopId: String): BaseModel<Map<String, Any>>

    @o_2("orderpin/delivery/b/v1/printer/label/print")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printDeliveryLabel(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/report/v3/report/print")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun printReportV3(@a_2 params: MutableMap<String, Any>): BaseModel<Any>

    @o_2("orderpin/printer/v1/cloud_printer/list")
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    suspend fun listCloudPrinters(@a_2 params: MutableMap<String, Any>): BaseModel<CloudPrinterListModel>
}
