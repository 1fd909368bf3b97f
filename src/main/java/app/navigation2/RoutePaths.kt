/*
 * Collects the app's screen navigation into one stateless object: each function hands a fixed path
 * to RouteNavigator, either directly through navigate or through build, optional serializable or
 * string extras and then navigation. No state is shared, so the functions can be called in any
 * order.
 */
package app.navigation2

import android.app.Activity
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.phone_common.settlement.model.EditTipsModel
import router.RouteNavigator
import java.util.ArrayList

object RoutePaths {
    fun accountRoute() = RouteNavigator
        .navigate("/phone_manage/account")

    fun accountDeleteRoute() = RouteNavigator
        .navigate("/phone_manage/account_delete")

    fun callServiceRoute() = RouteNavigator
        .navigate("/phone_manage/call_service")

    fun enterTipsRoute() = RouteNavigator
        .navigate("/settlement/enter_tips")

    fun languageRoute() = RouteNavigator
        .navigate("/phone_manage/language")

    fun modifyPasswordRoute() = RouteNavigator
        .navigate("/phone_manage/modify_password")

    /**
     * Unlike its neighbours this has a block body, so it returns Unit and drops whatever navigate
     * returns.
     */
    fun openTerminalSetting() {
        RouteNavigator
            .navigate("/payment_terminal/setting")
    }

    fun navigateToTerminalSettingModify(activity: Activity) = RouteNavigator
        .build("/payment_terminal/setting_modify")
        .navigation(activity, 258)

    /**
     * Uses the same path and the same 258 as navigateToTerminalSettingModify; the only difference
     * is the item placed under the "params" key.
     */
    fun navigateToTerminalSettingModifyWithItem(
        activity: Activity,
        item: ThirdPartyTerminalItemModel
    ) = RouteNavigator
        .build("/payment_terminal/setting_modify")
        .withSerializable("params", item)
        .navigation(activity, 258)

    /**
     * The list goes in under "edit_tips_list" and the no-argument navigation is used, so no
     * Activity or number is passed.
     */
    fun navigateToSaveEditTipsPreview(editTipsList: ArrayList<EditTipsModel>) = RouteNavigator
        .build("/settlement/save_edit_tips_preview")
        .withSerializable("edit_tips_list", editTipsList)
        .navigation()

    /**
     * Passes 257 rather than the 258 used by both terminal setting functions.
     */
    fun navigateToSelectShop(activity: Activity) = RouteNavigator
        .build("/phone_manage/select_shop")
        .navigation(activity, 257)

    fun settingRoute() = RouteNavigator
        .navigate("/phone_manage/setting")

    fun transactionSettlementRoute() = RouteNavigator
        .navigate("/settlement/transaction_settlement")

    // 通过SN查出历史记录
    fun transactionSettlementHistory(deviceSn: String) = RouteNavigator
        .build("/settlement/transaction_settlement_history")
        .withString("device_sn", deviceSn)
        .navigation()

    fun settlementRecordListRoute() = RouteNavigator
        .navigate("/settlement/path_settlement_record_list")

    fun settlementSettingRoute() = RouteNavigator
        .navigate("/settlement/path_settlement_setting")

    fun tipsSettingRoute() = RouteNavigator
        .navigate("/tips/path_tips_setting")
}
