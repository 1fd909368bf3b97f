/*
 * Registers the nine routes of group "phone_order" with ARouter: the root type maps the group name
 * to the group class, whose loadInto fills the path map with one RouteMeta per path. Eight routes
 * open activities and one yields a fragment. The package and both class names must stay exactly as
 * written, since ARouter finds the root by its fully qualified name.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity
import com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity
import com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailActivity
import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity
import com.fensaren.phone_order.main_order.fragment.OrderFragment
import com.fensaren.phone_order.online_order.activity.OnlineOrderDetailActivity
import com.fensaren.phone_order.open_price.activity.OpenPriceDishConfirmActivity
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity
import com.fensaren.phone_order.sub_order_detail.activity.SubOrderDetailActivity

/*
 * The route tables of module "phone_order", in the form that arouter-compiler writes them: ARouter loads the
 * root by its class name and the group of a path when that path is first built.
 */
class `ARouter$$Root$$phone_order` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        // Only the class is stored, and the key must equal the group argument of every RouteMeta
        // below and the first segment of each path.
        routes["phone_order"] = `ARouter$$Group$$phone_order`::class.java
    }
}

class `ARouter$$Group$$phone_order` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Arguments in order: route type, target class, path, group, parameter-type map (null, so
        // no typed parameters), priority -1 and extra Int.MIN_VALUE; the last three are the same
        // on every line.
        atlas["/phone_order/crm_vip_coupon_send_list"] = RouteMeta.build(RouteType.ACTIVITY, CrmVipCouponSendListActivity::class.java, "/phone_order/crm_vip_coupon_send_list", "phone_order", null, -1, Int.MIN_VALUE)
        atlas["/phone_order/crm_vip_redeem"] = RouteMeta.build(RouteType.ACTIVITY, CrmVipRedeemActivity::class.java, "/phone_order/crm_vip_redeem", "phone_order", null, -1, Int.MIN_VALUE)
        atlas["/phone_order/history_online_order_detail"] = RouteMeta.build(RouteType.ACTIVITY, HistoryOnlineOrderDetailActivity::class.java, "/phone_order/history_online_order_detail", "phone_order", null, -1, Int.MIN_VALUE)
        atlas["/phone_order/online_order_detail"] = RouteMeta.build(RouteType.ACTIVITY, OnlineOrderDetailActivity::class.java, "/phone_order/online_order_detail", "phone_order", null, -1, Int.MIN_VALUE)
        atlas["/phone_order/open_price_dish_confirm"] = RouteMeta.build(RouteType.ACTIVITY, OpenPriceDishConfirmActivity::class.java, "/phone_order/open_price_dish_confirm", "phone_order", null, -1, Int.MIN_VALUE)
        // FRAGMENT type: navigating here returns a new OrderFragment instead of starting an
        // activity.
        atlas["/phone_order/order"] = RouteMeta.build(RouteType.FRAGMENT, OrderFragment::class.java, "/phone_order/order", "phone_order", null, -1, Int.MIN_VALUE)
        // Three segments still fall in group "phone_order", because the group comes from the first
        // segment only.
        atlas["/phone_order/parent/detail"] = RouteMeta.build(RouteType.ACTIVITY, ParentOrderDetailActivity::class.java, "/phone_order/parent/detail", "phone_order", null, -1, Int.MIN_VALUE)
        atlas["/phone_order/place_order"] = RouteMeta.build(RouteType.ACTIVITY, PlaceOrderActivity::class.java, "/phone_order/place_order", "phone_order", null, -1, Int.MIN_VALUE)
        atlas["/phone_order/sub/detail"] = RouteMeta.build(RouteType.ACTIVITY, SubOrderDetailActivity::class.java, "/phone_order/sub/detail", "phone_order", null, -1, Int.MIN_VALUE)
    }
}
