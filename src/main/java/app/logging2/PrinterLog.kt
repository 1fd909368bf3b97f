/*
 * Turns one print job's details into a flat map of event fields and sends it as a "print" event
 * through MBPhoneLogUtils. The numeric result and type codes become text labels, and the work runs
 * on the IO dispatcher.
 */
package app.logging2

import com.blankj.utilcode.util.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PrinterLog {
    /**
     * 发送打印日志
     * @param shopId 门店ID
     * @param userId 用户ID
     * @param orderId 订单ID
     * @param printResult 打印结果 1:成功 其他:失败
     * @param printType 打印类型 1:自动打印 其他:手动打印
     */
    suspend fun sendLog(
        shopId: String,
        userId: String,
        orderId: String,
        paperType: String,
        printCount: Int,
        printResult: Int = 1,
        content: String,
        printType: Int,
        connectType: String = "Bluetooth",
        printerId: String
    ) = withContext(Dispatchers.IO) {

        // print_result is "Success" only for 1, and print_type is "Auto" only for 1. For example,
        // printType 0 or 2 both give "Manual". print_time is the moment the map is built.
        val params = mapOf(
            "print_time" to TimeUtils.getNowString(),
            "shop_id" to shopId,
            "order_id" to orderId,
            "paper_type" to paperType,
            "print_count" to printCount,
            "print_result" to if (printResult == 1) "Success" else "Failed",
            "print_content" to content,
            "print_type" to if (printType == 1) "Auto" else "Manual",
            "request_user_id" to userId,
            "connect_type" to connectType,
            "printer_id" to printerId
        )
        MBPhoneLogUtils.sendEventLog("print", params)
    }
}
