/*
 * Keeps a PT-series print configuration from the Brother SDK together with a string map that
 * describes it. Construction builds PTPrintSettings for the given model, then init copies each
 * default into settingsMap, writing enums as their constant names, numbers via toString and flags
 * as "ON" or "OFF". setSetting reads those same textual forms and writes them onto the SDK object,
 * and printSettings hands that object to callers that work through PrintSettingsHolder. setSetting
 * never touches settingsMap, so the map keeps the values read at construction unless other code
 * writes to it.
 */
package printer.settings

import android.content.Context

import com.brother.sdk.lmprinter.PrinterModel
import com.brother.sdk.lmprinter.setting.PTPrintSettings
import com.brother.sdk.lmprinter.setting.PrintImageSettings
import com.fensaren.project_common.R
import com.fensaren.project_common.new_printer.brother.printsettings.PrintSettingsItemType

import com.fensaren.project_common.printer.util.ValueParser
import com.fensaren.project_common.printer.util.WorkPathProvider
import com.brother.sdk.lmprinter.setting.PrintSettings

/**
 * Adapter for PT label printers; context is used only in setSetting, to read the in_app_folder
 * string and to obtain work paths.
 */
class PtPrintSettingsAdapter(
    private val context: Context,
    val printerModel: PrinterModel
) : PrintSettingsHolder {

    /**
     * Public and mutable: assigning a new object here changes what printSettings returns, but
     * settingsMap keeps the entries captured from the first object.
     */
    var settings: PTPrintSettings = PTPrintSettings(printerModel)
    /**
     * Keys are PrintSettingsItemType entries; every value init places here is a String, even
     * though the declared value type is Any.
     */
    override val settingsMap: MutableMap<PrintSettingsItemType, Any> = mutableMapOf()

    /**
     * Custom getter, so each read returns whatever settings holds at that moment rather than the
     * object present at construction.
     */
    override val printSettings: PrintSettings get() = settings

    /**
     * Encodes each current value as text, for example a scaleValue of 1.0f becomes "1.0" and a
     * true isAutoCut becomes "ON".
     */
    init {
        settingsMap[PrintSettingsItemType.PRINTER_MODEL] = printerModel.name
        settingsMap[PrintSettingsItemType.SCALE_MODE] = settings.scaleMode.name
        settingsMap[PrintSettingsItemType.SCALE_VALUE] = settings.scaleValue.toString()
        settingsMap[PrintSettingsItemType.ORIENTATION] = settings.printOrientation.name
        settingsMap[PrintSettingsItemType.ROTATION] = settings.imageRotation.name
        settingsMap[PrintSettingsItemType.HALFTONE] = settings.halftone.name
        settingsMap[PrintSettingsItemType.HORIZONTAL_ALIGNMENT] = settings.hAlignment.name
        settingsMap[PrintSettingsItemType.VERTICAL_ALIGNMENT] = settings.vAlignment.name
        settingsMap[PrintSettingsItemType.COMPRESS_MODE] = settings.compress.name
        settingsMap[PrintSettingsItemType.HALFTONE_THRESHOLD] = settings.halftoneThreshold.toString()
        settingsMap[PrintSettingsItemType.NUM_COPIES] = settings.numCopies.toString()
        settingsMap[PrintSettingsItemType.SKIP_STATUS_CHECK] = if (settings.isSkipStatusCheck) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.PRINT_QUALITY] = settings.printQuality.name
        settingsMap[PrintSettingsItemType.TRIM_TRAILING_BLANK_DATA] = if (settings.isTrimTrailingBlankData) "ON" else "OFF"
        // A null work path is stored as an empty string, so this entry never holds null.
        settingsMap[PrintSettingsItemType.WORK_PATH] = settings.workPath ?: ""
        settingsMap[PrintSettingsItemType.LABEL_SIZE] = settings.labelSize.name
        settingsMap[PrintSettingsItemType.CUTMARK_PRINT] = if (settings.isCutmarkPrint) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.CUT_PAUSE] = if (settings.isCutPause) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.AUTO_CUT] = if (settings.isAutoCut) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.HALF_CUT] = if (settings.isHalfCut) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.CHAIN_PRINT] = if (settings.isChainPrint) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.SPECIAL_TAPE_PRINT] = if (settings.isSpecialTapePrint) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.RESOLUTION] = settings.resolution.name
        settingsMap[PrintSettingsItemType.AUTO_CUT_FOR_EACH_PAGE_COUNT] = settings.autoCutForEachPageCount.toString()
        settingsMap[PrintSettingsItemType.FORCE_VANISHING_MARGIN] = if (settings.isForceVanishingMargin) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.FEED_DIRECTION_MARGINS] = settings.feedDirectionMargins.toString()
    }

    /**
     * Update the value for a specific setting
     * @param key The setting key
     * @param message The new value
     */
    override fun setSetting(key: PrintSettingsItemType, message: Any) {
        // Each branch decodes message in the format init produced: enums by exact name, numbers
        // through ValueParser from message.toString(), flags by comparison with "ON". Keys with no
        // branch, such as PRINTER_MODEL or the QL-only CUT_AT_END, fall into else and change
        // nothing.
        when (key) {
            PrintSettingsItemType.SCALE_VALUE -> settings.scaleValue = ValueParser.parseFloat(message.toString())
            // find compares each constant's name with message by equality, so message must be the
            // String name itself with matching case; find yields null when no name matches.
            PrintSettingsItemType.SCALE_MODE -> settings.scaleMode = enumValues<PrintImageSettings.ScaleMode>().find { it.name == message }
            PrintSettingsItemType.ORIENTATION -> settings.printOrientation = enumValues<PrintImageSettings.Orientation>().find { it.name == message }
            PrintSettingsItemType.ROTATION -> settings.imageRotation = enumValues<PrintImageSettings.Rotation>().find { it.name == message }
            PrintSettingsItemType.HALFTONE -> settings.halftone = enumValues<PrintImageSettings.Halftone>().find { it.name == message }
            PrintSettingsItemType.HALFTONE_THRESHOLD -> settings.halftoneThreshold = ValueParser.parseInt(message.toString())
            PrintSettingsItemType.HORIZONTAL_ALIGNMENT -> settings.hAlignment = enumValues<PrintImageSettings.HorizontalAlignment>().find { it.name == message }
            PrintSettingsItemType.VERTICAL_ALIGNMENT -> settings.vAlignment = enumValues<PrintImageSettings.VerticalAlignment>().find { it.name == message }
            PrintSettingsItemType.COMPRESS_MODE -> settings.compress = enumValues<PrintImageSettings.CompressMode>().find { it.name == message }
            PrintSettingsItemType.NUM_COPIES -> settings.numCopies = ValueParser.parseInt(message.toString())
            // Only the exact String "ON" sets the flag; "OFF", "on", a Boolean true or any other
            // value clears it.
            PrintSettingsItemType.SKIP_STATUS_CHECK -> settings.isSkipStatusCheck = message == "ON"
            PrintSettingsItemType.PRINT_QUALITY -> settings.printQuality = enumValues<PrintImageSettings.PrintQuality>().find { it.name == message }
            PrintSettingsItemType.TRIM_TRAILING_BLANK_DATA -> settings.isTrimTrailingBlankData = message == "ON"
            // message is compared with the localized in_app_folder string; on a match the in-app
            // path is used, and any other value, including an empty string, selects the external
            // work path.
            PrintSettingsItemType.WORK_PATH -> settings.workPath = if (message == context.getString(R.string.in_app_folder)) WorkPathProvider.getInAppWorkPath(context) else WorkPathProvider.getExternalWorkPath(context)
            // Uses the PT-specific LabelSize enum, so names from the QL label enum do not match
            // here.
            PrintSettingsItemType.LABEL_SIZE -> settings.labelSize = enumValues<PTPrintSettings.LabelSize>().find { it.name == message }
            PrintSettingsItemType.CUTMARK_PRINT -> settings.isCutmarkPrint = message == "ON"
            PrintSettingsItemType.CUT_PAUSE -> settings.isCutPause = message == "ON"
            PrintSettingsItemType.AUTO_CUT -> settings.isAutoCut = message == "ON"
            PrintSettingsItemType.HALF_CUT -> settings.isHalfCut = message == "ON"
            PrintSettingsItemType.CHAIN_PRINT -> settings.isChainPrint = message == "ON"
            PrintSettingsItemType.SPECIAL_TAPE_PRINT -> settings.isSpecialTapePrint = message == "ON"
            PrintSettingsItemType.RESOLUTION -> settings.resolution = enumValues<PrintImageSettings.Resolution>().find { it.name == message }
            PrintSettingsItemType.AUTO_CUT_FOR_EACH_PAGE_COUNT -> settings.autoCutForEachPageCount = ValueParser.parseInt(message.toString())
            PrintSettingsItemType.FORCE_VANISHING_MARGIN -> settings.isForceVanishingMargin = message == "ON"
            PrintSettingsItemType.FEED_DIRECTION_MARGINS -> settings.feedDirectionMargins = ValueParser.parseInt(message.toString())
            else -> {}
        }
    }

}
