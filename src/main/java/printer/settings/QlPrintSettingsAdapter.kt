/*
 * Holds a QL-series Brother SDK print configuration together with a string map describing it. The
 * constructor creates QLPrintSettings for the model, and init records each default in settingsMap
 * as text: enum names, numbers through toString, and flags as "ON" or "OFF". setSetting parses
 * those same textual forms and writes them onto the SDK object, which printSettings hands to code
 * that works through PrintSettingsHolder. Calls to setSetting leave settingsMap untouched, so it
 * keeps the construction-time values unless other code updates it.
 */
package printer.settings

import android.content.Context

import com.brother.sdk.lmprinter.PrinterModel
import com.brother.sdk.lmprinter.setting.PrintImageSettings
import com.brother.sdk.lmprinter.setting.QLPrintSettings
import com.fensaren.project_common.R
import com.fensaren.project_common.new_printer.brother.printsettings.PrintSettingsItemType

import com.fensaren.project_common.printer.util.ValueParser
import com.fensaren.project_common.printer.util.WorkPathProvider
import com.brother.sdk.lmprinter.setting.PrintSettings

/**
 * context serves only setSetting, to read the in_app_folder string and to obtain work paths.
 */
class QlPrintSettingsAdapter(
    private val context: Context,
    val printerModel: PrinterModel
) :  PrintSettingsHolder {

    /**
     * Replacing this object redirects printSettings to the new one while settingsMap still
     * describes the original.
     */
    var settings: QLPrintSettings = QLPrintSettings(printerModel)
    override val settingsMap: MutableMap<PrintSettingsItemType, Any> = mutableMapOf()

    /**
     * Evaluated on every access, so it follows any reassignment of settings.
     */
    override val printSettings: PrintSettings
        get() = settings

    /**
     * Compared with the PT adapter, this snapshot adds CUT_AT_END and the three BI_COLOR
     * enhancement values, and has no cut-mark, cut-pause, half-cut, chain, special-tape or
     * vanishing-margin entries.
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
        settingsMap[PrintSettingsItemType.AUTO_CUT_FOR_EACH_PAGE_COUNT] = settings.autoCutForEachPageCount.toString()
        settingsMap[PrintSettingsItemType.AUTO_CUT] = if (settings.isAutoCut) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.CUT_AT_END] = if (settings.isCutAtEnd) "ON" else "OFF"
        settingsMap[PrintSettingsItemType.RESOLUTION] = settings.resolution.name
        // Integer enhancements are stored as decimal text, for example 0 becomes "0", which
        // setSetting turns back into a number through ValueParser.parseInt.
        settingsMap[PrintSettingsItemType.BI_COLOR_RED_ENHANCEMENT] = settings.biColorRedEnhancement.toString()
        settingsMap[PrintSettingsItemType.BI_COLOR_GREEN_ENHANCEMENT] = settings.biColorGreenEnhancement.toString()
        settingsMap[PrintSettingsItemType.BI_COLOR_BLUE_ENHANCEMENT] = settings.biColorBlueEnhancement.toString()
        settingsMap[PrintSettingsItemType.FEED_DIRECTION_MARGINS] = settings.feedDirectionMargins.toString()
    }

    override fun setSetting(key: PrintSettingsItemType, message: Any) {
        // Each branch reverses the encoding from init; PRINTER_MODEL and any PT-only key reach
        // else and are ignored, so a different model needs a new adapter, since printerModel is
        // fixed at construction.
        when (key) {
            PrintSettingsItemType.SCALE_VALUE -> settings.scaleValue = ValueParser.parseFloat(message.toString())
            // Matching is by exact, case-sensitive constant name, and message must be a String for
            // equality to hold; find yields null if no name matches.
            PrintSettingsItemType.SCALE_MODE -> settings.scaleMode = enumValues<PrintImageSettings.ScaleMode>().find { it.name == message }
            PrintSettingsItemType.ORIENTATION -> settings.printOrientation = enumValues<PrintImageSettings.Orientation>().find { it.name == message }
            PrintSettingsItemType.ROTATION -> settings.imageRotation = enumValues<PrintImageSettings.Rotation>().find { it.name == message }
            PrintSettingsItemType.HALFTONE -> settings.halftone = enumValues<PrintImageSettings.Halftone>().find { it.name == message }
            PrintSettingsItemType.HALFTONE_THRESHOLD -> settings.halftoneThreshold = ValueParser.parseInt(message.toString())
            PrintSettingsItemType.HORIZONTAL_ALIGNMENT -> settings.hAlignment = enumValues<PrintImageSettings.HorizontalAlignment>().find { it.name == message }
            PrintSettingsItemType.VERTICAL_ALIGNMENT -> settings.vAlignment = enumValues<PrintImageSettings.VerticalAlignment>().find { it.name == message }
            PrintSettingsItemType.COMPRESS_MODE -> settings.compress = enumValues<PrintImageSettings.CompressMode>().find { it.name == message }
            PrintSettingsItemType.NUM_COPIES -> settings.numCopies = ValueParser.parseInt(message.toString())
            // A flag becomes true only for the exact String "ON"; anything else, including a
            // Boolean true or "on", makes it false.
            PrintSettingsItemType.SKIP_STATUS_CHECK -> settings.isSkipStatusCheck = message == "ON"
            PrintSettingsItemType.PRINT_QUALITY -> settings.printQuality = enumValues<PrintImageSettings.PrintQuality>().find { it.name == message }
            PrintSettingsItemType.TRIM_TRAILING_BLANK_DATA -> settings.isTrimTrailingBlankData = message == "ON"
            // Only a message equal to the localized in_app_folder string selects the in-app path;
            // any other text, including an empty string, selects the external path.
            PrintSettingsItemType.WORK_PATH -> settings.workPath = if (message == context.getString(R.string.in_app_folder)) WorkPathProvider.getInAppWorkPath(context) else WorkPathProvider.getExternalWorkPath(context)
            // QL label names are looked up in QLPrintSettings.LabelSize, which is separate from
            // the PT enum, so PT label names do not match here.
            PrintSettingsItemType.LABEL_SIZE -> settings.labelSize = enumValues<QLPrintSettings.LabelSize>().find { it.name == message }
            PrintSettingsItemType.AUTO_CUT_FOR_EACH_PAGE_COUNT -> settings.autoCutForEachPageCount = ValueParser.parseInt(message.toString())
            PrintSettingsItemType.AUTO_CUT -> settings.isAutoCut = message == "ON"
            PrintSettingsItemType.CUT_AT_END -> settings.isCutAtEnd = message == "ON"
            PrintSettingsItemType.RESOLUTION -> settings.resolution = enumValues<PrintImageSettings.Resolution>().find { it.name == message }
            PrintSettingsItemType.BI_COLOR_RED_ENHANCEMENT -> settings.biColorRedEnhancement = ValueParser.parseInt(message.toString())
            PrintSettingsItemType.BI_COLOR_GREEN_ENHANCEMENT -> settings.biColorGreenEnhancement = ValueParser.parseInt(message.toString())
            PrintSettingsItemType.BI_COLOR_BLUE_ENHANCEMENT -> settings.biColorBlueEnhancement = ValueParser.parseInt(message.toString())
            PrintSettingsItemType.FEED_DIRECTION_MARGINS -> {  settings.feedDirectionMargins = ValueParser.parseInt(message.toString())}
            else -> {}
        }
    }
}
