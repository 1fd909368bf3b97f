/*
 * Renders the order's table number, pick-up code, employee remark and urge flag as a remark card.
 */
package parentorderdetail.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import orderinfo.RemarkCard

class TableInfoItem(private val model: PhoneParentOrderDetailModel) {

    @Composable
    fun LazyItemScope.renderTableInfo() {
        val tableNum = model.table?.table_num.orEmpty()
        val pickUpCode = model.pick_up_code.orEmpty()
        // The remark stays nullable, unlike the two strings above, which fall back to empty.
        val remark = model.employee?.remark
        // A null flag or is_urge counts as not urged.
        val isUrge = model.flag?.is_urge == true

        RemarkCard(
            tableNo = tableNum,
            remark = remark,
            takeoutNo = pickUpCode,
            isUrge = isUrge
        )
    }
}
