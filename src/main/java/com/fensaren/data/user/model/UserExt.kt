/*
 * Maps the server's role and permission strings to constants and adds nullable User extensions
 * that answer access questions. Every check reads only the user's role or permissions; a null user
 * or null permissions gives false, so callers need no null guard. The grouped checks, such as
 * inventory or staff, return true when any one of several permission strings is present.
 * getRoleName turns a role string into a display label, mostly from string resources, and falls
 * back to the raw role text.
 */
package com.fensaren.data.user.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

// The roles the server gives a user
const val MerchantUserShopOwner = "shop_owner"
const val MerchantUserWaiter = "waiter"
const val MerchantUserCashier = "cashier"
const val MerchantUserStaff = "staff"
const val MerchantUserSupplier = "supplier"
/**
 * sub_supplier is left out of isDefaultRole, but it counts for isRoleSupplier, isCompanyAccount
 * and isCompanyAccountAndShopOwner below.
 */
const val MerchantUserSubSupplier = "sub_supplier"

//可支付选项
const val permission_payment_integration = "payment_integration"

//打印机设置
const val permission_printer_setting = "printer_setting"

// 改变订单状态
const val permission_change_order_status = "change_order_status"
// 特殊折扣折扣
const val permission_special_discount = "special_discount"

//员工权限(不包括特殊折扣与整笔折扣)

// 增减整笔和单品
const val permission_product_setting = "product_setting"
// 折扣
const val permission_discount = "discount"
// 加桌
const val permission_table_setting = "table_setting"
// 下单
const val permission_place_order = "place_order"
// 点单
const val permission_check_out = "check_out"
// 收款
const val permission_cash_checkout = "cash_checkout"
// 免单
const val permission_exempt_tax = "exempt_tax"
// 全部退货
const val permission_refund = "refund"
// 撤菜
const val permission_cancel_product = "cancel_product"
// 撤单
const val permission_cancel_order = "cancel_order"
// 交班
const val permission_shift_manage = "shift_manage"
// 默认下单到前台
const val permission_to_normal = "to_normal"


//管理员权限
//全部订单
const val permission_all_ongoing_orders_view = "all_ongoing_order_view"
//全部历史
const val permission_all_completed_orders_view = "all_completed_order_view"
//全部交易
const val permission_all_transactions_view = "all_transaction_view"
//订单审核设置
const val permission_orderpin_review = "orderpin_review"
//邮件设置
const val permission_e_mail_setting = "e-mail_setting"

//进行中的班次
const val permission_view_ongoing_shifts = "view_ongoing_shifts"
//订单审核报表
const val permission_view_orderpin_report = "view_orderpin_report"
//套餐报表
const val permission_view_package_report = "view_package_report"


//外卖、自提设置
const val permission_self_delivery_setting = "self_delivery_setting"
/**
 * Both the pick-up and delivery strings feed permissionOnlineSetting, together with income and
 * promotional_page_setting.
 */
const val permission_self_pick_up_setting = "self_pick_up_setting"

//自助点餐模版
const val permission_qrcode_setting = "qrcode_setting"
//预约设置 预约码
const val permission_system_generate_code = "system_generate_code"

//三方外卖设置
const val permission_third_party_delivery_setting = "third_party_delivery_setting"

//宣传页设置
const val permission_promotional_page_setting = "promotional_page_setting"
//营业额报表
const val permission_income = "income"

//营销小程序设置
const val permission_promotion_page = "promotion_page"



//营销模块
//优惠券码
const val permission_send_coupon = "send_coupon"
//优惠券管理
const val permission_coupon_manage = "coupon_manage"
//优惠券记录
const val permission_coupon_record = "coupon_record"
//会员卡管理(新)
const val permission_loyalty_card_setting = "loyalty_card_setting"
//新人礼
const val permission_newcomer_reward = "newcomer_reward"
//whatsapp营销
const val permission_whatsapp_promotion = "whatsapp_promotion"
//前台界面设置
const val permission_feature_manage = "feature_manage"
//顾客信息
const val permission_customer_list_management = "customer_list_management"
//顾客标签
const val permission_customer_tag_management = "customer_tag_management"
//小费
const val permission_tips = "tips"
//服务费
const val permission_service = "service"



//品库
//库存
const val permission_inventory = "inventory"
//品类设置
const val permission_category_setting = "category_setting"
//进货单
const val permission_inbound_stock = "inbound_stock"
//盘库单
const val permission_stock_counting = "stock_counting"
//库存报表
const val permission_view_inventory_repport = "view_inventory_repport"
//供应商列表
const val permission_sipplier_list = "sipplier_list"
//库存品项
const val permission_view_stock_list = "view_stock_list"
//商品项
const val permission_stock_item_setting = "stock_item_setting"
//Cookbook
const val permission_cookbook_setting = "cookbook_setting"
//仓库
const val permission_warehouse_setting = "warehouse_setting"
//调拨单
const val permission_outbound_stock = "outbound_stock"
//登录
const val permission_login = "login"

//线上点餐异常订单
const val permission_abnormal = "abnormal"


//==========================================================
//首页表格
const val permission_view_table = "view_table"
//在线点单
const val permission_view_online_order = "view_online_order"
//最近订单
const val permission_view_recent_order = "view_recent_order"
//历史订单
const val permission_view_history_order = "view_history_order"
//开钱箱
const val permission_cash_drawer_manage = "cash_drawer_manage"
//角色管理
const val permission_role_setting = "role_setting"
//员工设置
const val permission_set_account = "set_account"
//考勤规则
const val permission_attendance_setting = "attendance_setting"
//考勤处理
const val permission_attendance_handle = "attendance_handle"
//考勤报表
const val permission_view_attendance_report = "view_attendance_report"
//扫码绑定
const val permission_scan_bind_qrcode = "scan_bind_qrcode"
//扫码台位码
const val permission_scan_table_code = "scan_table_code"


/**
 * Matching is exact and case-sensitive, and one occurrence is enough, so duplicates change
 * nothing. For example, permissions ["refund"] with "refund" gives true, but with "Refund" it
 * gives false.
 */
fun User?.checkPermission(permission: String): Boolean {
    return this?.permissions?.any { it == permission } ?: false
}

fun User?.isDefaultRole(): Boolean {
    // When the user or role is null, the elvis inside contains() returns false from the whole
    // function before the list is searched. A sub_supplier, or any other role string such as a
    // custom role name, also gives false.
    return listOf(MerchantUserWaiter, MerchantUserCashier, MerchantUserShopOwner, MerchantUserSupplier,  MerchantUserStaff).contains(this?.role ?: return false)
}

//是否为供应商账户
fun User?.isRoleSupplier(): Boolean {
    // With a null user both safe calls yield null, which never equals either role string, so the
    // result is false.
    return this?.role == MerchantUserSupplier || this?.role == MerchantUserSubSupplier
}

//是否为企业账户
fun User?.isCompanyAccount(): Boolean {
    // Tests the same two roles as isRoleSupplier, so both currently give the same answer for every
    // user.
    return this?.role == MerchantUserSupplier || this?.role == MerchantUserSubSupplier
}

//是否为管理员权限
fun User?.isCompanyAccountAndShopOwner(): Boolean {
    // Adds shop_owner to the company roles; a null user gives false on both sides of the or.
    return isCompanyAccount() || this?.role == MerchantUserShopOwner
}

//角色名称
fun User?.getRoleName(): String {
    // Passes the role to the top-level overload below; the role is null when the user is null.
    return getRoleName(this?.role)
}

/**
 * Five roles get labels read through StringUtils from string resources on each call, and
 * sub_supplier gets fixed text. Any other role comes back unchanged, and null becomes an empty
 * string through orEmpty. For example, "manager" returns "manager".
 */
fun getRoleName(role: String?): String {
    when (role) {
        MerchantUserWaiter -> {
            return StringUtils.getString(R.string.quickly_switch_pin_login_waiter)
        }
        MerchantUserShopOwner -> {
            return StringUtils.getString(R.string.quickly_switch_pin_login_shopowner)
        }
        MerchantUserSupplier -> {
            return StringUtils.getString(R.string.quickly_switch_pin_login_supplier)
        }
        MerchantUserSubSupplier -> {
            // The only label here not taken from resources, so it reads the same in every
            // language.
            return "Sub-admin"
        }
        MerchantUserCashier -> {
            return StringUtils.getString(R.string.quickly_switch_pin_login_cashier)
        }
        MerchantUserStaff -> {
            return StringUtils.getString(R.string.quickly_switch_pin_login_staff)
        }
        else -> return role.orEmpty()
    }
}


//线上点餐异常订单
fun User?.permissionAbnormal(): Boolean {
    // Uses the same exact-match pattern as checkPermission, fixed to one constant; each
    // single-permission helper below works the same way.
    return this?.permissions?.any { it == permission_abnormal } ?: false
}

//首页退单
fun User?.permissionCancelOrder(): Boolean {
    return this?.permissions?.any { it == permission_cancel_order } ?: false
}

//收款
fun User?.permissionCashCheckout(): Boolean {
    return this?.permissions?.any { it == permission_cash_checkout } ?: false
}

//开钱箱
fun User?.permissionCashDrawerManage(): Boolean {
    return this?.permissions?.any { it == permission_cash_drawer_manage } ?: false
}

//优惠券权限
fun User?.permissionCoupon(): Boolean {
    // Either permission is enough: managing coupons or viewing coupon records.
    return this?.permissions?.any { it == permission_coupon_manage || it == permission_coupon_record } ?: false
}

//顾客管理
fun User?.permissionCustomer(): Boolean {
    // True when the user can manage either the customer list or customer tags.
    return this?.permissions?.any { it == permission_customer_list_management || it == permission_customer_tag_management } ?: false
}



//线上订单结束营业
fun User?.permissionEndOfDay(): Boolean {
    // permission_end_of_day is declared at the end of the file; Kotlin resolves top-level
    // constants regardless of declaration order.
    return this?.permissions?.any { it == permission_end_of_day } ?: false
}

//前台界面设置
fun User?.permissionFeatureManage(): Boolean {
    return this?.permissions?.any { it == permission_feature_manage } ?: false
}

//库存管理
fun User?.permissionInventory(): Boolean {

    // Any one of these nine stock strings grants access. permission_inventory and
    // permission_category_setting are not among them, so a user holding only "inventory" gets
    // false.
    return this?.permissions?.any { it == permission_view_stock_list
            || it == permission_inbound_stock
            || it == permission_outbound_stock
            || it == permission_stock_counting
            || it == permission_stock_item_setting
            || it == permission_warehouse_setting
            || it == permission_cookbook_setting
            || it == permission_sipplier_list
            || it == permission_view_inventory_repport
    } ?: false
}

//会员卡设置
fun User?.permissionLoyaltyCardSetting(): Boolean {
    return this?.permissions?.any { it == permission_loyalty_card_setting } ?: false
}

//新人礼
fun User?.permissionNewcomerReward(): Boolean {
    return this?.permissions?.any { it == permission_newcomer_reward } ?: false
}

//线上点餐设置
fun User?.permissionOnlineSetting(): Boolean {
    // Any one of four strings counts: self pick-up, self delivery, income or promotional page
    // setting.
    return this?.permissions?.any { it == permission_self_pick_up_setting || it == permission_self_delivery_setting || it == permission_income || it == permission_promotional_page_setting } ?: false
}

//支付设置
fun User?.permissionPaymentSetting(): Boolean {
    // Checks "payment_setting", a different string from the payment_integration constant near the
    // top.
    return this?.permissions?.any { it == permission_payment_setting } ?: false
}

//扫码点餐
fun User?.permissionQROrdering(): Boolean {
    // Only qrcode_setting counts here, so other QR permissions such as scan_table_code or
    // scan_bind_qrcode do not enable it.
    return this?.permissions?.any { it == permission_qrcode_setting } ?: false
}

//服务费
fun User?.permissionService(): Boolean {
    return this?.permissions?.any { it == permission_service } ?: false
}

//交班管理
fun User?.permissionShift(): Boolean {
    return this?.permissions?.any { it == permission_shift_manage } ?: false
}

//员工管理
fun User?.permissionStaff(): Boolean {
    // Account setup, role setting, attendance handling or attendance rules each grant access;
    // view_attendance_report alone does not.
    return this?.permissions?.any { it == permission_set_account || it == permission_role_setting || it == permission_attendance_handle || it == permission_attendance_setting } ?: false
}

//小费
fun User?.permissionTips(): Boolean {
    return this?.permissions?.any { it == permission_tips } ?: false
}

//默认下单到前台
fun User?.permissionToNormal(): Boolean {
    // Reads the to_normal string, which sits with the staff permissions near the top.
    return this?.permissions?.any { it == permission_to_normal } ?: false
}

/**
 * Declared after its use in permissionPaymentSetting, which compiles because top-level declaration
 * order does not matter in Kotlin.
 */
const val permission_payment_setting = "payment_setting"

//结束营业
const val permission_end_of_day = "end_of_day"
