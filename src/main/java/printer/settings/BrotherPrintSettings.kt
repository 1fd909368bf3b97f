/*
 * Keeps a Brother SDK MWPrintSettings for one printer model, together with a map that shows its
 * values as text, keyed by settings item type. The init block fills the map from the SDK object's
 * starting values. Enum values are stored by name, flags as "ON"/"OFF", and numbers via toString.
 * setSetting goes the other way: it turns a text value back into the matching SDK field. It writes
 * only to printSettings, so settingsMap keeps the values captured at construction.
 */
package printer.settings

import android.content.Context
import com.brother.sdk.lmprinter.PrinterModel
import com.brother.sdk.lmprinter.setting.MWPrintSettings
import com.brother.sdk.lmprinter.setting.PrintImageSettings
import com.fensaren.project_common.R
import com.fensaren.project_common.new_printer.brother.printsettings.PrintSettingsItemType
import com.fensaren.project_common.new_printer.brother.printsettings.PrintSettingsItemType.*
import com.fensaren.project_common.printer.util.ValueParser
import com.fensaren.project_common.printer.util.WorkPathProvider

class BrotherPrintSettings(
    private val context: Context,
    val printerModel: PrinterModel,
) : PrintSettingsHolder {
    /**
     * Built once from printerModel. A different model needs a new BrotherPrintSettings, because
     * PRINTER_MODEL is ignored by setSetting.
     */
    override val printSettings = MWPrintSettings(printerModel)
    /**
     * Every value put here by this class is a String.
     */
    override val settingsMap = mutableMapOf<PrintSettingsItemType, Any>()

    init {
        settingsMap[PRINTER_MODEL] = printerModel.name
        settingsMap[SCALE_MODE] = printSettings.scaleMode.name
        settingsMap[SCALE_VALUE] = printSettings.scaleValue.toString()
        settingsMap[ORIENTATION] = printSettings.printOrientation.name
        settingsMap[ROTATION] = printSettings.imageRotation.name
        settingsMap[HALFTONE] = printSettings.halftone.name
        settingsMap[HORIZONTAL_ALIGNMENT] = printSettings.hAlignment.name
        settingsMap[VERTICAL_ALIGNMENT] = printSettings.vAlignment.name
        settingsMap[COMPRESS_MODE] = printSettings.compress.name
        settingsMap[HALFTONE_THRESHOLD] = printSettings.halftoneThreshold.toString()
        settingsMap[NUM_COPIES] = printSettings.numCopies.toString()
        // The same "ON"/"OFF" spelling is what setSetting tests for.
        settingsMap[SKIP_STATUS_CHECK] = if (printSettings.isSkipStatusCheck) "ON" else "OFF"
        settingsMap[PRINT_QUALITY] = printSettings.printQuality.name
        settingsMap[TRIM_TRAILING_BLANK_DATA] = if (printSettings.isTrimTrailingBlankData) "ON" else "OFF"
        // A null work path is shown as an empty string.
        settingsMap[WORK_PATH] = printSettings.workPath ?: ""
        settingsMap[PAPER_SIZE] = printSettings.paperSize.name
    }

    /**
     * Enum keys match value against constant names exactly, and case matters. An unmatched name
     * gives null from firstOrNull, and that null is what gets assigned.
     */
    override fun setSetting(key: PrintSettingsItemType, value: Any) {
        when (key) {
            PRINTER_MODEL -> {
                // 프린터 모델은 여기서 변경하지 않는다.
            }
            SCALE_MODE -> {
                printSettings.scaleMode = PrintImageSettings.ScaleMode.values().firstOrNull { it.name == value }
            }
            SCALE_VALUE -> {
                // The value is turned to text first, so both stored strings and raw numbers go
                // through the same parser.
                printSettings.scaleValue = ValueParser.parseFloat(value.toString())
            }
            ORIENTATION -> {
                printSettings.printOrientation = PrintImageSettings.Orientation.values().firstOrNull { it.name == value }
            }
            ROTATION -> {
                printSettings.imageRotation = PrintImageSettings.Rotation.values().firstOrNull { it.name == value }
            }
            HALFTONE -> {
                printSettings.halftone = PrintImageSettings.Halftone.values().firstOrNull { it.name == value }
            }
            HORIZONTAL_ALIGNMENT -> {
                printSettings.hAlignment = PrintImageSettings.HorizontalAlignment.values().firstOrNull { it.name == value }
            }
            VERTICAL_ALIGNMENT -> {
                printSettings.vAlignment = PrintImageSettings.VerticalAlignment.values().firstOrNull { it.name == value }
            }
            COMPRESS_MODE -> {
                printSettings.compress = PrintImageSettings.CompressMode.values().firstOrNull { it.name == value }
            }
            HALFTONE_THRESHOLD -> {
                printSettings.halftoneThreshold = ValueParser.parseInt(value.toString())
            }
            NUM_COPIES -> {
                printSettings.numCopies = ValueParser.parseInt(value.toString())
            }
            SKIP_STATUS_CHECK -> {
                // Only the exact String "ON" turns this on. "on", a Boolean true or any other
                // value sets it to false.
                printSettings.isSkipStatusCheck = value == "ON"
            }
            PRINT_QUALITY -> {
                printSettings.printQuality = PrintImageSettings.PrintQuality.values().firstOrNull { it.name == value }
            }
            TRIM_TRAILING_BLANK_DATA -> {
                printSettings.isTrimTrailingBlankData = value == "ON"
            }
            WORK_PATH -> {
                // Only the localized in-app folder label selects the in-app path. Any other value,
                // including a real path string, selects the external path.
                printSettings.workPath =
                    if (value == context.getString(R.string.in_app_folder)) WorkPathProvider.getInAppWorkPath(context)
                    else WorkPathProvider.getExternalWorkPath(context)
            }
            PAPER_SIZE -> {
                printSettings.paperSize = MWPrintSettings.PaperSize.values().firstOrNull { it.name == value }
            }
            else -> {}
        }
    }
}
