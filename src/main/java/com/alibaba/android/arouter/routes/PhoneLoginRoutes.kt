package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_login.password.activity.LoginActivity
import com.fensaren.phone_login.pin.activity.PinLoginActivity

/*
 * The route tables of module "phone_login", in the form that arouter-compiler writes them: ARouter loads the
 * root by its class name and the group of a path when that path is first built.
 */
class `ARouter$$Root$$phone_login` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["phone_login"] = `ARouter$$Group$$phone_login`::class.java
    }
}

class `ARouter$$Group$$phone_login` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/phone_login/login"] = RouteMeta.build(RouteType.ACTIVITY, LoginActivity::class.java, "/phone_login/login", "phone_login", null, -1, Int.MIN_VALUE)
        atlas["/phone_login/pinLogin"] = RouteMeta.build(RouteType.ACTIVITY, PinLoginActivity::class.java, "/phone_login/pinLogin", "phone_login", null, -1, Int.MIN_VALUE)
    }
}
