/*
 * Contract pairing an SDK PrintSettings with a text view of its values and a keyed setter that
 * writes into it.
 */
package printer.settings

import com.brother.sdk.lmprinter.setting.PrintSettings
import com.fensaren.project_common.new_printer.brother.printsettings.PrintSettingsItemType

interface PrintSettingsHolder {
    val printSettings: PrintSettings
    val settingsMap: Map<PrintSettingsItemType, Any>

    fun setSetting(key: PrintSettingsItemType, value: Any)
}
