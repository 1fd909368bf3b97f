package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_scan.activity.ScanActivity

/*
 * The route tables of module "phone_scan", in the form that arouter-compiler writes them: ARouter loads the
 * root by its class name and the group of a path when that path is first built.
 */
class `ARouter$$Root$$phone_scan` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["phone_scan"] = `ARouter$$Group$$phone_scan`::class.java
    }
}

class `ARouter$$Group$$phone_scan` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/phone_scan/scan"] = RouteMeta.build(RouteType.ACTIVITY, ScanActivity::class.java, "/phone_scan/scan", "phone_scan", null, -1, Int.MIN_VALUE)
    }
}
