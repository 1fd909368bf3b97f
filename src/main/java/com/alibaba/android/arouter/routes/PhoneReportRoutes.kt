/*
 * Registers six activity routes of group "phone_report" with ARouter: the root maps the group name
 * to the group class, and its loadInto fills the path map with one RouteMeta each. The class names
 * and package must stay as written, because ARouter locates the root by its fully qualified name.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.fensaren.phone_report.email.activity.ReportSendEmailActivity
import com.fensaren.phone_report.email.activity.ReportSendEmailSuccessActivity
import com.fensaren.phone_report.main_report.activity.ReportActivity
import com.fensaren.phone_report.report_print.activity.NewReportPrintActivity
import com.fensaren.phone_report.setting.activity.EmailReportSettingActivity
import com.fensaren.phone_report.setting.activity.ReportSettingActivity

/*
 * The route tables of module "phone_report", in the form that arouter-compiler writes them: ARouter loads the
 * root by its class name and the group of a path when that path is first built.
 */
class `ARouter$$Root$$phone_report` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        // The key doubles as the group name passed to every RouteMeta below and the first segment
        // of every path.
        routes["phone_report"] = `ARouter$$Group$$phone_report`::class.java
    }
}

class `ARouter$$Group$$phone_report` : IRouteGroup {
    /**
     * All six entries use a null parameter-type map, priority -1 and extra Int.MIN_VALUE, so they
     * differ only in target class and path.
     */
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/phone_report/email_report_setting"] = RouteMeta.build(RouteType.ACTIVITY, EmailReportSettingActivity::class.java, "/phone_report/email_report_setting", "phone_report", null, -1, Int.MIN_VALUE)
        atlas["/phone_report/new_report_print"] = RouteMeta.build(RouteType.ACTIVITY, NewReportPrintActivity::class.java, "/phone_report/new_report_print", "phone_report", null, -1, Int.MIN_VALUE)
        atlas["/phone_report/report"] = RouteMeta.build(RouteType.ACTIVITY, ReportActivity::class.java, "/phone_report/report", "phone_report", null, -1, Int.MIN_VALUE)
        atlas["/phone_report/report_send_email"] = RouteMeta.build(RouteType.ACTIVITY, ReportSendEmailActivity::class.java, "/phone_report/report_send_email", "phone_report", null, -1, Int.MIN_VALUE)
        // Lookup matches the whole key, so this path and "/phone_report/report_send_email" reach
        // different activities although one is a prefix of the other.
        atlas["/phone_report/report_send_email_success"] = RouteMeta.build(RouteType.ACTIVITY, ReportSendEmailSuccessActivity::class.java, "/phone_report/report_send_email_success", "phone_report", null, -1, Int.MIN_VALUE)
        atlas["/phone_report/report_setting"] = RouteMeta.build(RouteType.ACTIVITY, ReportSettingActivity::class.java, "/phone_report/report_setting", "phone_report", null, -1, Int.MIN_VALUE)
    }
}
