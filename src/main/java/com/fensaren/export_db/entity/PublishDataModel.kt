/*
 * Holds top-level string constants only, with no types, methods or shared state. Most are message
 * type keys, each built as OrderPin followed by colon-separated segments. The rest are short
 * lowercase values for an order source and for the kind of device sending a message. The trailing
 * comments name the event behind each key and, for several, what the mobile side should request
 * again on receiving it.
 */
package com.fensaren.export_db.entity

/**
 * Unlike the message keys below, this value has no OrderPin prefix and is spelled the same as the
 * constant's own name.
 */
const val order_type_convert = "order_type_convert"//单子上的强制转单 并非转单表中的代表显示还是外卖 delivery dine_in

/**
 * Keys mix camel-case segments such as ShopVersion with plain words, and string equality in Kotlin
 * is case-sensitive, so a copied key must keep its exact casing.
 */
const val type_msg_shop_version_update = "OrderPin:ShopVersion:Update"//版本更新时PC会推送到mobile
const val type_msg_shop_menu_update = "OrderPin:ShopMenuUpdate"//套餐库里整个的schema更新了
const val type_msg_new_order_dine_in = "OrderPin:NewOrder:DineIn"//堂
const val type_msg_new_order_delivery = "OrderPin:NewOrder:Delivery"//外卖
const val type_msg_new_order_sub_order = "OrderPin:NewOrder:SubOrder"//子订单进来了
const val type_msg_new_online_order_selfPickup = "OrderPin:NewOnlineOrder:SelfPickup"//自取
const val type_msg_new_online_order_third_party = "OrderPin:NewOnlineOrder:ThirdParty"//第三方

/**
 * This key differs from the self-delivery key below only in its last segment, so a match on the
 * NewOnlineOrder prefix alone would catch both, as well as self-pickup and third-party.
 */
const val type_msg_new_online_order_delivery = "OrderPin:NewOnlineOrder:Delivery"//up快送

const val type_msg_new_online_order_selfDelivery = "OrderPin:NewOnlineOrder:SelfDelivery"//快送自送
const val type_msg_order_update = "OrderPin:Order:Update"//堂外卖
const val type_msg_dish_list_update = "OrderPin:UpdateDishes"//堂外卖菜品列表更新推送
const val type_msg_dish_display_update = "OrderPin:DishesSetting:Update"//菜品显示设置更新 堂外卖
const val type_msg_print_order_delivery = "OrderPin:PrintOrder:Delivery"//pc远程打印外卖
const val type_msg_print_order_dine_in = "OrderPin:PrintOrder:DineIn"//pc远程打印堂
const val type_msg_local_print = "OrderPin:Printer:LocalPrint:Print"//本地 pin pc自动打印
const val type_msg_log_upload = "OrderPin:Log:Upload"//远程打印日志上传
const val type_msg_cloud_Auto_PrintSetting_update =
    "OrderPin:AutoPrintSetting:Update"//自动打印设置更新，请根据 机型和脚本类型 来过滤数据何使用
const val type_msg_local_printer_sync =
    "OrderPin:Printer:LocalPrinter:Sync"// PC 修改本地打印机，推送给所有设备同步更新
const val type_msg_shop_companySetting_update =
    "OrderPin:CompanySetting:Update"//公司设置:公司logo;币种; Print Options;各项费用比例等
const val type_msg_shop_operationSetting_update =
    "OrderPin:OperationSetting:Update"//营业配置: 营业时间；点餐场景； 订台方式； 第三方点餐配置
const val type_msg_table_group_list_update = "OrderPin:TableGroup:Update"//桌台组

const val type_msg_topUp_rule_update = "OrderPin:TopUpRule:Update"//储值规则修改
const val type_msg_call_waiter_notify = "OrderPin:FenveTix:Notify"//新的窗口呼叫
const val type_msg_call_waiter_handle = "OrderPin:FenveTix:Handle"//窗口呼叫结束

/**
 * Source values carry no OrderPin prefix, and the third-party one is written as thirdparty, unlike
 * the ThirdParty segment of the online order key above.
 */
const val web_socket_msg_order_source_e_menu = "e-menu"
const val web_socket_msg_order_source_merchant = "merchant"
const val web_socket_msg_order_source_third_party = "thirdparty"//"第三方"

const val web_socket_msg_order_source_system = "system"

const val web_socket_msg_device_type_mobile = "mobile"//移动端
const val web_socket_msg_device_type_tablet = "tablet"//移动平板
const val web_socket_msg_device_type_pc = "pc"//发消息的是 pc


const val type_msg_sms_setting_update = "OrderPin:SMSSetting:Update"//接收到此消息时，手机端要重新请求短信配置信息

const val type_msg_delivery_setting_update =
    "OrderPin:ThirdPartyDeliverySetting:Update"//接收到此消息时，手机端要重新请求配置信息

const val type_msg_extra_option_update =
    "OrderPin:ExtraOptionList:Update"//接收到此消息时，手机端要重新请求配置信息

const val type_msg_pin_support_update =
    "OrderPin:PinSupport:Update"//接收到此消息时，手机端要重新 checkPinNeedUpdate()

const val type_msg_paymentSetting_update =
    "OrderPin:PaymentSetting:Update"//接收到此消息时，手机端要重新请求配置


/**
 * This key does not use the type_msg_ name prefix of its neighbours, so a search on that prefix
 * misses it.
 */
const val online_order_status_setting_update =
    "OrderPin:OnlineOrderStatusSetting:Update"//接收到此消息时，手机端要重新请求配置
