/*
 * Mirrors a Brother image print settings object as strings keyed by PrintSettingsItemType, and
 * writes edited strings back into that same object. Enums appear by name, flags as ON or OFF, and
 * numbers through toString. The map is filled once in init, and setSetting does not touch it, so
 * after a change the map keeps the value read at construction. RJ-only and TD-only keys are
 * present only when the settings object is of that type.
 */
package printer.settings

import android.content.Context
import com.brother.sdk.lmprinter.PrinterModel
import com.brother.sdk.lmprinter.setting.PrintImageSettings
import com.brother.sdk.lmprinter.setting.PrintSettings
import com.brother.sdk.lmprinter.setting.RJPrintSettings
import com.brother.sdk.lmprinter.setting.TDPrintSettings
import com.fensaren.project_common.R
import com.fensaren.project_common.new_printer.brother.printsettings.PrintSettingsItemType
import com.fensaren.project_common.new_printer.brother.printsettings.PrintSettingsItemType.*
import com.fensaren.project_common.printer.util.ValueParser
import com.fensaren.project_common.printer.util.WorkPathProvider

/** Same string mapping as QlPrintSettingsAdapter, over the PJ, RJ and TD settings; RJ adds its feed margins, TD its cuts. */
class ImagePrintSettingsAdapter<T>(
    private val context: Context,
    val printerModel: PrinterModel,
    val settings: T,
) : PrintSettingsHolder where T : PrintSettings, T : PrintImageSettings {
    override val settingsMap: MutableMap<PrintSettingsItemType, Any> = mutableMapOf()
    /**
     * The same object as settings, exposed through the PrintSettings type the holder interface
     * requires.
     */
    override val printSettings: PrintSettings get() = settings

    init {
        // The model name is stored for display; setSetting has no PRINTER_MODEL branch, so it
        // cannot be changed through this adapter.
        settingsMap[PRINTER_MODEL] = printerModel.name
        settingsMap[SCALE_MODE] = settings.scaleMode.name
        settingsMap[SCALE_VALUE] = settings.scaleValue.toString()
        settingsMap[ORIENTATION] = settings.printOrientation.name
        settingsMap[ROTATION] = settings.imageRotation.name
        settingsMap[HALFTONE] = settings.halftone.name
        settingsMap[HORIZONTAL_ALIGNMENT] = settings.hAlignment.name
        settingsMap[VERTICAL_ALIGNMENT] = settings.vAlignment.name
        settingsMap[COMPRESS_MODE] = settings.compress.name
        settingsMap[HALFTONE_THRESHOLD] = settings.halftoneThreshold.toString()
        settingsMap[NUM_COPIES] = settings.numCopies.toString()
        // Flags are stored as the exact strings ON or OFF, which are the strings setSetting
        // compares against.
        settingsMap[SKIP_STATUS_CHECK] = if (settings.isSkipStatusCheck) "ON" else "OFF"
        settingsMap[PRINT_QUALITY] = settings.printQuality.name
        settingsMap[TRIM_TRAILING_BLANK_DATA] = if (settings.isTrimTrailingBlankData) "ON" else "OFF"
        // A null work path is shown as an empty string.
        settingsMap[WORK_PATH] = settings.workPath ?: ""
        (settings as? RJPrintSettings)?.let { settingsMap[FEED_DIRECTION_MARGINS] = it.feedDirectionMargins.toString() }
        (settings as? TDPrintSettings)?.let {
            settingsMap[AUTO_CUT_FOR_EACH_PAGE_COUNT] = it.autoCutForEachPageCount.toString()
            settingsMap[AUTO_CUT] = if (it.isAutoCut) "ON" else "OFF"
            settingsMap[CUT_AT_END] = if (it.isCutAtEnd) "ON" else "OFF"
        }
    }

    /**
     * Enum keys compare message with the constant names, so a name that matches none assigns null.
     * Numbers go through ValueParser, and a flag is true only when message equals "ON". Unlisted
     * keys, and keys that do not fit this settings type, change nothing.
     */
    override fun setSetting(key: PrintSettingsItemType, message: Any) {
        when (key) {
            SCALE_VALUE -> settings.scaleValue = ValueParser.parseFloat(message.toString())
            SCALE_MODE -> settings.scaleMode = enumValues<PrintImageSettings.ScaleMode>().find { it.name == message }
            ORIENTATION -> settings.printOrientation = enumValues<PrintImageSettings.Orientation>().find { it.name == message }
            ROTATION -> settings.imageRotation = enumValues<PrintImageSettings.Rotation>().find { it.name == message }
            HALFTONE -> settings.halftone = enumValues<PrintImageSettings.Halftone>().find { it.name == message }
            HALFTONE_THRESHOLD -> settings.halftoneThreshold = ValueParser.parseInt(message.toString())
            HORIZONTAL_ALIGNMENT -> settings.hAlignment = enumValues<PrintImageSettings.HorizontalAlignment>().find { it.name == message }
            VERTICAL_ALIGNMENT -> settings.vAlignment = enumValues<PrintImageSettings.VerticalAlignment>().find { it.name == message }
            COMPRESS_MODE -> settings.compress = enumValues<PrintImageSettings.CompressMode>().find { it.name == message }
            NUM_COPIES -> settings.numCopies = ValueParser.parseInt(message.toString())
            SKIP_STATUS_CHECK -> settings.isSkipStatusCheck = message == "ON"
            PRINT_QUALITY -> settings.printQuality = enumValues<PrintImageSettings.PrintQuality>().find { it.name == message }
            TRIM_TRAILING_BLANK_DATA -> settings.isTrimTrailingBlankData = message == "ON"
            // Any value other than the in-app folder label, an empty one included, selects the
            // external work path.
            WORK_PATH -> settings.workPath = if (message == context.getString(R.string.in_app_folder)) WorkPathProvider.getInAppWorkPath(context) else WorkPathProvider.getExternalWorkPath(context)
            // The as? cast makes the RJ and TD keys do nothing when the settings are of another
            // type.
            FEED_DIRECTION_MARGINS -> (settings as? RJPrintSettings)?.feedDirectionMargins = ValueParser.parseInt(message.toString())
            AUTO_CUT_FOR_EACH_PAGE_COUNT -> (settings as? TDPrintSettings)?.autoCutForEachPageCount = ValueParser.parseInt(message.toString())
            AUTO_CUT -> (settings as? TDPrintSettings)?.isAutoCut = message == "ON"
            CUT_AT_END -> (settings as? TDPrintSettings)?.isCutAtEnd = message == "ON"
            else -> {}
        }
    }
}
