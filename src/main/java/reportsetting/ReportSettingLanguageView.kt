/*
 * Shows five report languages in a bottom sheet, flagging the row whose code equals selectedValue
 * and passing a tapped row's code to onSelected.
 */
package reportsetting

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.CommonBottomSheet
import com.fensaren.phone_common.ui.view.SelectItemView

@Composable
fun ReportSettingLanguageView(selectedValue: String,cancelOnClick: () -> Unit, onSelected: (value: String) -> Unit) {


    CommonBottomSheet(cancelOnClick) {
        // The comparison is exact and case-sensitive, so "en" or an unlisted code leaves every row
        // unflagged.
        SelectItemView(50.dp, "English", null, selectedValue == "EN") { onSelected("EN") }
        SelectItemView(50.dp, "Türkçe", null, selectedValue == "TR") { onSelected("TR") }
        SelectItemView(50.dp, "Indonesia", null, selectedValue == "ID") { onSelected("ID") }
        SelectItemView(50.dp, "Malaysia", null, selectedValue == "MY") { onSelected("MY") }
        SelectItemView(50.dp, "中文", null, selectedValue == "CN") { onSelected("CN") }
    }

}
