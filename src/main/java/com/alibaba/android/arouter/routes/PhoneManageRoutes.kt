/*
 * Registers the ARouter routes of module phone_manage. The root maps the groups phone_manage and
 * payment_terminal. Their group classes fill the path table with seven account, shop, language,
 * call service and setting screens, plus two payment terminal screens. ARouter loads the root by
 * its class name and loads each group's table when a path of that group is first used.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_manage.account.activity.AccountActivity
import com.fensaren.phone_manage.account.activity.ModifyPasswordActivity
import com.fensaren.phone_manage.call_service.activity.CallServiceActivity
import com.fensaren.phone_manage.language.activity.LanguageActivity
import com.fensaren.phone_manage.manage.activity.AccountDeleteActivity
import com.fensaren.phone_manage.manage.activity.SelectShopActivity
import com.fensaren.phone_manage.manage.activity.SettingActivity
import com.fensaren.phone_manage.payment_terminal.PaymentTerminalActivity
import com.fensaren.phone_manage.payment_terminal.PaymentTerminalModifyActivity

/*
 * The route tables of module "phone_manage", in the form that arouter-compiler writes them: ARouter loads the
 * root by its class name and the group of a path when that path is first built.
 */
class `ARouter$$Root$$phone_manage` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["phone_manage"] = `ARouter$$Group$$phone_manage`::class.java
        // The payment terminal paths begin with /payment_terminal, so their group is named after
        // that first segment rather than after the module.
        routes["payment_terminal"] = `ARouter$$Group$$payment_terminal`::class.java
    }
}

class `ARouter$$Group$$phone_manage` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The arguments are type ACTIVITY, the target class, the path, the group, a null
        // parameter-type map, priority -1 and extra Int.MIN_VALUE, and they are the same for every
        // entry here.
        atlas["/phone_manage/account"] = RouteMeta.build(RouteType.ACTIVITY, AccountActivity::class.java, "/phone_manage/account", "phone_manage", null, -1, Int.MIN_VALUE)
        atlas["/phone_manage/account_delete"] = RouteMeta.build(RouteType.ACTIVITY, AccountDeleteActivity::class.java, "/phone_manage/account_delete", "phone_manage", null, -1, Int.MIN_VALUE)
        // CallServiceActivity is the type that CallServiceActivityInjector injects, and this path
        // is how the router opens it.
        atlas["/phone_manage/call_service"] = RouteMeta.build(RouteType.ACTIVITY, CallServiceActivity::class.java, "/phone_manage/call_service", "phone_manage", null, -1, Int.MIN_VALUE)
        atlas["/phone_manage/language"] = RouteMeta.build(RouteType.ACTIVITY, LanguageActivity::class.java, "/phone_manage/language", "phone_manage", null, -1, Int.MIN_VALUE)
        atlas["/phone_manage/modify_password"] = RouteMeta.build(RouteType.ACTIVITY, ModifyPasswordActivity::class.java, "/phone_manage/modify_password", "phone_manage", null, -1, Int.MIN_VALUE)
        atlas["/phone_manage/select_shop"] = RouteMeta.build(RouteType.ACTIVITY, SelectShopActivity::class.java, "/phone_manage/select_shop", "phone_manage", null, -1, Int.MIN_VALUE)
        atlas["/phone_manage/setting"] = RouteMeta.build(RouteType.ACTIVITY, SettingActivity::class.java, "/phone_manage/setting", "phone_manage", null, -1, Int.MIN_VALUE)
    }
}

/**
 * A new path with another first segment needs its own group class like this one and a matching
 * root entry.
 */
class `ARouter$$Group$$payment_terminal` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/payment_terminal/setting"] = RouteMeta.build(RouteType.ACTIVITY, PaymentTerminalActivity::class.java, "/payment_terminal/setting", "payment_terminal", null, -1, Int.MIN_VALUE)
        // Both payment terminal keys share the /payment_terminal prefix and the group string
        // payment_terminal, matching the root key.
        atlas["/payment_terminal/setting_modify"] = RouteMeta.build(RouteType.ACTIVITY, PaymentTerminalModifyActivity::class.java, "/payment_terminal/setting_modify", "payment_terminal", null, -1, Int.MIN_VALUE)
    }
}
