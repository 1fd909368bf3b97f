/*
 * Registers seven routes of group "phone_table" with ARouter: six open activities and one yields a
 * fragment. The root maps the group name to the group class, whose loadInto adds one RouteMeta per
 * path; the package and class names must stay as written so ARouter can find the root by name.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_table.table.activity.SearchTableActivity
import com.fensaren.phone_table.table.activity.TableListActivity
import com.fensaren.phone_table.table.fragment.TableFragment
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectDishActivity
import com.fensaren.phone_table.table_detail.activity.MoveDishSelectSeatActivity
import com.fensaren.phone_table.table_detail.activity.TableDetailActivity
import com.fensaren.phone_table.transfer.activity.OrderTransferActivity

/*
 * The route tables of module "phone_table", in the form that arouter-compiler writes them: ARouter loads the
 * root by its class name and the group of a path when that path is first built.
 */
class `ARouter$$Root$$phone_table` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        // This key must equal the group argument of each RouteMeta below and the first segment of
        // every path.
        routes["phone_table"] = `ARouter$$Group$$phone_table`::class.java
    }
}

class `ARouter$$Group$$phone_table` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Each entry passes a null parameter-type map, priority -1 and extra Int.MIN_VALUE; the
        // map key repeats the path argument.
        atlas["/phone_table/move_dish_select_dish"] = RouteMeta.build(RouteType.ACTIVITY, MoveDishSelectDishActivity::class.java, "/phone_table/move_dish_select_dish", "phone_table", null, -1, Int.MIN_VALUE)
        atlas["/phone_table/move_dish_select_seat"] = RouteMeta.build(RouteType.ACTIVITY, MoveDishSelectSeatActivity::class.java, "/phone_table/move_dish_select_seat", "phone_table", null, -1, Int.MIN_VALUE)
        atlas["/phone_table/order_transfer"] = RouteMeta.build(RouteType.ACTIVITY, OrderTransferActivity::class.java, "/phone_table/order_transfer", "phone_table", null, -1, Int.MIN_VALUE)
        atlas["/phone_table/search_table"] = RouteMeta.build(RouteType.ACTIVITY, SearchTableActivity::class.java, "/phone_table/search_table", "phone_table", null, -1, Int.MIN_VALUE)
        atlas["/phone_table/table_list"] = RouteMeta.build(RouteType.ACTIVITY, TableListActivity::class.java, "/phone_table/table_list", "phone_table", null, -1, Int.MIN_VALUE)
        atlas["/phone_table/table_detail"] = RouteMeta.build(RouteType.ACTIVITY, TableDetailActivity::class.java, "/phone_table/table_detail", "phone_table", null, -1, Int.MIN_VALUE)
        // FRAGMENT type: navigation returns a new TableFragment instead of starting an activity.
        // The key is matched whole, so it does not capture "/phone_table/table_list" or
        // "/phone_table/table_detail".
        atlas["/phone_table/table"] = RouteMeta.build(RouteType.FRAGMENT, TableFragment::class.java, "/phone_table/table", "phone_table", null, -1, Int.MIN_VALUE)
    }
}
