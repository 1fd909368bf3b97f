package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_app.main.activity.MainActivity

/*
 * The route tables of module "app", in the form that arouter-compiler writes them: ARouter loads the
 * root by its class name and the group of a path when that path is first built.
 */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["app"] = `ARouter$$Group$$app`::class.java
    }
}

class `ARouter$$Group$$app` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/app/main"] = RouteMeta.build(RouteType.ACTIVITY, MainActivity::class.java, "/app/main", "app", null, -1, Int.MIN_VALUE)
    }
}
