package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_common.webview.activity.WebViewActivity

/*
 * The web page route of module "phone_common" (group "module_webview"), kept apart from
 * PhoneCommonRoutes.kt so that each comes into the build when its activities compile.
 */
class `ARouter$$Root$$phone_common$$module_webview` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["module_webview"] = `ARouter$$Group$$module_webview`::class.java
    }
}

class `ARouter$$Group$$module_webview` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/module_webview/webview"] = RouteMeta.build(RouteType.ACTIVITY, WebViewActivity::class.java, "/module_webview/webview", "module_webview", null, -1, Int.MIN_VALUE)
    }
}
