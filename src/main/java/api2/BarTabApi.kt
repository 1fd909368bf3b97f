package api2

import com.fensaren.data.bar_tab.model.BarTabListModel
import com.fensaren.data.bar_tab.model.BarTabPreAuthOperateResp
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.model.CheckDeviceHasUnCaptureBarTabTransaction
import com.fensaren.data.bar_tab.model.CreateBarTabResp
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.project_common.model.BaseModel
import lg.f_2
import lg.k_2
import lg.o_2
import lg.s_2
import lg.t_2

/**
 * Bar Tab 接口定义。
 */
interface BarTabApi {

    /**
     * 获取 Bar Tab 配置信息。
     */
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    @f_2("orderpin/merchant_operation/v1/operate_setting/bar_tab_setting/{shop_id}")
    suspend fun getBarTabSetting(
        @s_2("shop_id") shopId: String,
    ): BaseModel<BarTabSettingModel>

    /**
     * Bar Tab 列表。
     */
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    @o_2("orderpin/order/b/v1/bar_tab/list")
    suspend fun listBarTabs(
        @lg.a_2 args: Map<String, Any?>,
    ): BaseModel<BarTabListModel>

    /**
     * Bar Tab 创建。
     */
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    @o_2("orderpin/order/b/v1/bar_tab/create")
    suspend fun createBarTab(
        @lg.a_2 args: Map<String, Any?>,
    ): BaseModel<CreateBarTabResp>

    /**
     * Bar Tab 改名。
     */
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    @o_2("orderpin/order/b/v1/bar_tab/change_name")
    suspend fun changeBarTabName(
        @lg.a_2 args: Map<String, Any?>,
    ): BaseModel<Any?>

    /**
     * Bar Tab 关闭。
     */
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    @f_2("orderpin/order/b/v1/bar_tab/close/{bar_tab_id}")
    suspend fun closeBarTab(
        @s_2("bar_tab_id") barTabId: String,
        @t_2("shop_id") shopId: String,
    ): BaseModel<Any?>

    /**
     * Bar Tab 预授权操作。
     */
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    @o_2("orderpin/order/b/v1/bar_tab/pre_auth/operate")
    suspend fun operatePreAuth(
        @lg.a_2 args: Map<String, Any?>,
    ): BaseModel<BarTabPreAuthOperateResp>

    /**
     * Bar Tab 下单。
     */
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    @o_2("orderpin/order/b/v1/bar_tab/order/create")
    suspend fun createBarTabOrder(
        @lg.a_2 args: Map<String, Any?>,
    ): BaseModel<OrderCreateResultModel>

    /**
     * Bar Tab 名称检测。
     */
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    @f_2("orderpin/order/b/v1/bar_tab/customer_name/check")
    suspend fun checkCustomerName(
        @t_2("shop_id") shopId: String,
        @t_2("customer_name") customerName: String,
    ): BaseModel<Any?>

    /**
     * 检查设备是否有未扣款的 Bar Tab 交易。
     */
    @k_2("secret:delivery", "url_key:domain_api_disoo")
    @f_2("orderpin/order/b/v1/bar_tab/device_auth/check")
    suspend fun checkDeviceAuth(
        @t_2("shop_id") shopId: String,
        @t_2("device_id") deviceId: String,
    ): BaseModel<CheckDeviceHasUnCaptureBarTabTransaction>
}
