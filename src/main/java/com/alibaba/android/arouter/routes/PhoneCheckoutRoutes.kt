/*
 * Registers the ARouter routes of module phone_checkout. The root maps two group names to their
 * group classes, and each group class fills the path table with one RouteMeta per activity.
 * ARouter loads the root by its class name and loads a group only when a path in that group is
 * first used.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity
import com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity
import com.fensaren.phone_checkout.tips.activity.TipsSettingActivity

/*
 * The route tables of module "phone_checkout", in the form that arouter-compiler writes them.
 */
class `ARouter$$Root$$phone_checkout` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["phone_checkout"] = `ARouter$$Group$$phone_checkout`::class.java
        // The tips group has its own root entry because ARouter takes a path's group from its
        // first segment, so /tips/... cannot live in the phone_checkout group.
        routes["tips"] = `ARouter$$Group$$tips`::class.java
    }
}

class `ARouter$$Group$$phone_checkout` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Each RouteMeta repeats the path and group of its key. The arguments after the group are
        // a null parameter-type map, priority -1 and extra Int.MIN_VALUE, so these routes declare
        // no autowired parameter types.
        atlas["/phone_checkout/checkout"] = RouteMeta.build(RouteType.ACTIVITY, CheckoutActivity::class.java, "/phone_checkout/checkout", "phone_checkout", null, -1, Int.MIN_VALUE)
        atlas["/phone_checkout/checkout/history"] = RouteMeta.build(RouteType.ACTIVITY, CheckoutHistoryActivity::class.java, "/phone_checkout/checkout/history", "phone_checkout", null, -1, Int.MIN_VALUE)
        atlas["/phone_checkout/special_discount"] = RouteMeta.build(RouteType.ACTIVITY, SpecialDiscountActivity::class.java, "/phone_checkout/special_discount", "phone_checkout", null, -1, Int.MIN_VALUE)
    }
}

class `ARouter$$Group$$tips` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The group string passed here must equal the root key tips, or the group will not be
        // found by that name.
        atlas["/tips/path_tips_setting"] = RouteMeta.build(RouteType.ACTIVITY, TipsSettingActivity::class.java, "/tips/path_tips_setting", "tips", null, -1, Int.MIN_VALUE)
    }
}
