/*
 * Registers five activity routes of group "phone_printer" with ARouter: the root maps the group
 * name to the group class, and that class's loadInto adds one RouteMeta per path. Both class names
 * and the package must stay as written for ARouter to find the root.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.KitchenReceiptActivity
import com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivity
import com.fensaren.phone_printer.printer_type_list.activity.PrinterTypeListActivity

/*
 * The route tables of module "phone_printer", in the form that arouter-compiler writes them: ARouter loads the
 * root by its class name and the group of a path when that path is first built.
 */
class `ARouter$$Root$$phone_printer` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        // This key must match the fourth RouteMeta argument below and the first path segment, or
        // the paths resolve to no group.
        routes["phone_printer"] = `ARouter$$Group$$phone_printer`::class.java
    }
}

class `ARouter$$Group$$phone_printer` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Each map key repeats the path argument; lookup is an exact map match, so the key is the
        // string callers must navigate to.
        atlas["/phone_printer/add"] = RouteMeta.build(RouteType.ACTIVITY, AddPrinterActivity::class.java, "/phone_printer/add", "phone_printer", null, -1, Int.MIN_VALUE)
        // Every entry shares type ACTIVITY, a null parameter-type map, priority -1 and extra
        // Int.MIN_VALUE; only target and path differ.
        atlas["/phone_printer/bluetooth_printer"] = RouteMeta.build(RouteType.ACTIVITY, BluetoothPrinterActivity::class.java, "/phone_printer/bluetooth_printer", "phone_printer", null, -1, Int.MIN_VALUE)
        atlas["/phone_printer/kitchen_receipt"] = RouteMeta.build(RouteType.ACTIVITY, KitchenReceiptActivity::class.java, "/phone_printer/kitchen_receipt", "phone_printer", null, -1, Int.MIN_VALUE)
        atlas["/phone_printer/order_receipt"] = RouteMeta.build(RouteType.ACTIVITY, OrderReceiptActivity::class.java, "/phone_printer/order_receipt", "phone_printer", null, -1, Int.MIN_VALUE)
        atlas["/phone_printer/printer_type_list"] = RouteMeta.build(RouteType.ACTIVITY, PrinterTypeListActivity::class.java, "/phone_printer/printer_type_list", "phone_printer", null, -1, Int.MIN_VALUE)
    }
}
