/*
 * Registers the ARouter routes of module phone_common. The root maps the groups phone_common and
 * settlement to their group classes. The first group holds one kitchen dish print screen, and the
 * second holds six settlement and tips screens, each a RouteMeta for an activity.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_common.printer.activity.KitchenSelectDishPrintActivity
import com.fensaren.phone_common.settlement.activity.EnterTipsActivity
import com.fensaren.phone_common.settlement.activity.SaveEditTipsPreviewActivity
import com.fensaren.phone_common.settlement.activity.SettlementActivity
import com.fensaren.phone_common.settlement.activity.SettlementHistoryActivity
import com.fensaren.phone_common.settlement.activity.SettlementRecordActivity
import com.fensaren.phone_common.settlement.activity.SettlementSettingActivity

/*
 * The route tables of module "phone_common", in the form that arouter-compiler writes them: ARouter loads the
 * root by its class name and the group of a path when that path is first built.
 */
class `ARouter$$Root$$phone_common` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        // This key must equal the group name inside each RouteMeta of the class, since ARouter
        // finds a path's group class by that name.
        routes["phone_common"] = `ARouter$$Group$$phone_common`::class.java
        // Settlement paths start with /settlement, not /phone_common, so they need their own
        // group; ARouter takes a path's default group from its first segment.
        routes["settlement"] = `ARouter$$Group$$settlement`::class.java
    }
}

class `ARouter$$Group$$phone_common` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Navigation looks this entry up by its map key, so the key must stay identical to the
        // path passed to RouteMeta.build.
        atlas["/phone_common/printer/kitchen_select_dish_print"] = RouteMeta.build(RouteType.ACTIVITY, KitchenSelectDishPrintActivity::class.java, "/phone_common/printer/kitchen_select_dish_print", "phone_common", null, -1, Int.MIN_VALUE)
    }
}

class `ARouter$$Group$$settlement` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // ARouter keeps these entries in a map, so their order here has no effect on lookup.
        atlas["/settlement/enter_tips"] = RouteMeta.build(RouteType.ACTIVITY, EnterTipsActivity::class.java, "/settlement/enter_tips", "settlement", null, -1, Int.MIN_VALUE)
        atlas["/settlement/path_settlement_record_list"] = RouteMeta.build(RouteType.ACTIVITY, SettlementRecordActivity::class.java, "/settlement/path_settlement_record_list", "settlement", null, -1, Int.MIN_VALUE)
        atlas["/settlement/path_settlement_setting"] = RouteMeta.build(RouteType.ACTIVITY, SettlementSettingActivity::class.java, "/settlement/path_settlement_setting", "settlement", null, -1, Int.MIN_VALUE)
        atlas["/settlement/save_edit_tips_preview"] = RouteMeta.build(RouteType.ACTIVITY, SaveEditTipsPreviewActivity::class.java, "/settlement/save_edit_tips_preview", "settlement", null, -1, Int.MIN_VALUE)
        atlas["/settlement/transaction_settlement"] = RouteMeta.build(RouteType.ACTIVITY, SettlementActivity::class.java, "/settlement/transaction_settlement", "settlement", null, -1, Int.MIN_VALUE)
        // Every entry uses the same null parameter-type map, priority -1 and extra Int.MIN_VALUE,
        // so changing one route's options means editing only that line.
        atlas["/settlement/transaction_settlement_history"] = RouteMeta.build(RouteType.ACTIVITY, SettlementHistoryActivity::class.java, "/settlement/transaction_settlement_history", "settlement", null, -1, Int.MIN_VALUE)
    }
}
