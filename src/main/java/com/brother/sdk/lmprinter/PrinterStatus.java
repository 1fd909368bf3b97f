/*
 * Turns a printer status given as JSON text into typed fields: the raw status bytes, the printer
 * model, an error code, and optional battery and media details. The constructor does all the work
 * in one pass, reading the JSON keys in a fixed order. It hands the integer model and error IDs to
 * toPrinterModel and toErrorCode, which first resolve them to the ptouch SDK's PrinterInfo enums
 * and then map those onto PrinterModel and the nested ErrorCode. Battery and media details are
 * filled only when their JSON objects are present and non-null; otherwise those fields are null.
 */
package com.brother.sdk.lmprinter;

import androidx.annotation.Nullable;

import com.brother.ptouch.sdk.EnumParser;
import com.brother.ptouch.sdk.PrinterInfo;

import host.StatusResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The results are kept in public, non-final fields, so any caller can overwrite them after
 * construction, and the two getters return whatever those fields hold at that moment.
 */
public class PrinterStatus {

    /**
     * Printer model.
     */
    public PrinterModel model;

    /**
     * Printer status error code.
     */
    public ErrorCode errorCode;

    /**
     * Media info.
     */
    @Nullable
    public MediaInfo mediaInfo;

    /**
     * Battery status.
     */
    @Nullable
    public PrinterBatteryStatus batteryStatus;

    /**
     * The raw printer status of printer.
     */
    public StatusResult rawStatus;


    /**
     * Constructor.
     * @param jsonData The json data.
     */
    public PrinterStatus(String jsonData) {
        // Keys are read in the order rawData, model, errorCode, pBatteryStatus, pMediaInfo, and a
        // JSONException at any step ends parsing. Fields assigned before the failure keep their
        // values and later ones stay null; for example, a text without "model" still yields
        // rawStatus but leaves model, errorCode, batteryStatus and mediaInfo null.
        try {
            // Text that is not a JSON object throws here, before any field is set, so every field
            // stays null.
            JSONObject jsonObj = new JSONObject(jsonData);
            // rawData must be present and hold an array, otherwise getJSONArray throws and nothing
            // is set.
            JSONArray rawDataArray = jsonObj.getJSONArray("rawData");
            // The byte array has exactly as many entries as rawData, so an empty rawData gives an
            // empty array; each int is narrowed to its low eight bits, so 200 becomes -56 (0xC8)
            // and 256 becomes 0.
            byte[] rawByteArray = new byte[rawDataArray.length()];
            for (int i = 0; i < rawDataArray.length(); i++) {
                // Convert value(Integer) to byte
                rawByteArray[i] = (byte)rawDataArray.getInt(i);
            }
            this.rawStatus = new StatusResult(rawByteArray);
            // toPrinterModel can throw IllegalArgumentException, which the catch below does not
            // handle, so an unmapped model ID makes the constructor itself throw, with rawStatus
            // already set.
            this.model = toPrinterModel(jsonObj.getInt("model"));
            // Unlike the model, every error ID that resolves to a listed SDK code maps to its
            // ErrorCode, and the rest fall back to AnotherError.
            this.errorCode = toErrorCode(jsonObj.getInt("errorCode"));
            // isNull is true both when the key is missing and when it holds JSON null, and either
            // case leaves batteryStatus null.
            if (!jsonObj.isNull("pBatteryStatus")) {
                JSONObject batteryStatObj = jsonObj.getJSONObject("pBatteryStatus");
                this.batteryStatus = new PrinterBatteryStatus();
                // batteryMounted and charging must be present, else getString throws; each text is
                // passed to EnumParser.valueOfOrDefault with Ternary.Unknown as the default value.
                this.batteryStatus.batteryMounted =
                        EnumParser.valueOfOrDefault(PrinterBatteryStatus.Ternary.class,
                                batteryStatObj.getString("batteryMounted"),
                                PrinterBatteryStatus.Ternary.Unknown);
                this.batteryStatus.charging =
                        EnumParser.valueOfOrDefault(PrinterBatteryStatus.Ternary.class,
                                batteryStatObj.getString("charging"),
                                PrinterBatteryStatus.Ternary.Unknown);

                // Unlike the outer key, chargeLevel is read with no null check, so a missing or
                // null chargeLevel ends parsing after batteryMounted and charging are already set.
                JSONObject batteryChargeLevelObj =
                        batteryStatObj.getJSONObject("chargeLevel");
                // ChargeLevel is an inner class of PrinterBatteryStatus, so it is created through
                // the batteryStatus instance, which must already be assigned above.
                this.batteryStatus.chargeLevel = batteryStatus.new ChargeLevel();
                // A missing max or current ends parsing with chargeLevel already attached to
                // batteryStatus but only partly filled.
                this.batteryStatus.chargeLevel.max = batteryChargeLevelObj.getInt("max");
                this.batteryStatus.chargeLevel.current = batteryChargeLevelObj.getInt("current");
            } else {
                this.batteryStatus = null;
            }
            // Media details follow the same rule as the battery: a missing or null pMediaInfo
            // leaves mediaInfo null.
            if (!jsonObj.isNull("pMediaInfo")) {
                JSONObject mediaStatObj = jsonObj.getJSONObject("pMediaInfo");
                this.mediaInfo = new MediaInfo();
                // mediaType, backgroundColor and inkColor each go to EnumParser.valueOfOrDefault
                // with the Unknown constant of their own enum as the default.
                this.mediaInfo.mediaType =
                        EnumParser.valueOfOrDefault(MediaInfo.MediaType.class,
                                mediaStatObj.getString("mediaType"), MediaInfo.MediaType.Unknown);
                this.mediaInfo.backgroundColor =
                        EnumParser.valueOfOrDefault(MediaInfo.BackgroundColor.class,
                                mediaStatObj.getString("backgroundColor"),
                                MediaInfo.BackgroundColor.Unknown);
                this.mediaInfo.inkColor =
                        EnumParser.valueOfOrDefault(MediaInfo.InkColor.class,
                                mediaStatObj.getString("inkColor"), MediaInfo.InkColor.Unknown);
                // The numeric keys land in fields of other names: width_mm in labelId, height_mm
                // in mediaNumber, and the isHeightInfinite flag in highResolution, so code reading
                // mediaInfo finds them under those names.
                this.mediaInfo.labelId = mediaStatObj.getInt("width_mm");
                this.mediaInfo.mediaNumber = mediaStatObj.getInt("height_mm");
                this.mediaInfo.highResolution = mediaStatObj.getBoolean("isHeightInfinite");
                // ptLabelId and qlLabelId take -1 when their key is missing or null, so a -1 from
                // this constructor can stand for a size that was not reported.
                if (!mediaStatObj.isNull("pPTLabelSize")) {
                    this.mediaInfo.ptLabelId = mediaStatObj.getInt("pPTLabelSize");
                } else {
                    this.mediaInfo.ptLabelId = -1;
                }
                if (!mediaStatObj.isNull("pQLLabelSize")) {
                    this.mediaInfo.qlLabelId = mediaStatObj.getInt("pQLLabelSize");
                } else {
                    this.mediaInfo.qlLabelId = -1;
                }
            } else {
                this.mediaInfo = null;
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * Get media info.
     * @return Media info.
     */
    @Nullable
    public MediaInfo getMediaInfo() { return mediaInfo; }

    /**
     * Get printer model.
     * @return Printer model.
     */
    public PrinterModel getModel() { return model; }

    /**
     * Resolves the ID through PrinterInfo.Model.valueFromID, then maps each listed SDK model to
     * the PrinterModel constant of the same name; for example, an ID resolving to QL_820NWB
     * returns PrinterModel.QL_820NWB.
     */
    public final PrinterModel toPrinterModel(int model) {
        PrinterInfo.Model deviceModel = PrinterInfo.Model.valueFromID(model);
        // Adding a model takes a new case here and a PrinterModel constant of the same name;
        // without the case, that model reaches the throw at the end.
        switch (deviceModel) {
            case MW_140BT:
                return PrinterModel.MW_140BT;
            case MW_145BT:
                return PrinterModel.MW_145BT;
            case MW_260:
                return PrinterModel.MW_260;
            case PJ_522:
                return PrinterModel.PJ_522;
            case PJ_523:
                return PrinterModel.PJ_523;
            case PJ_520:
                return PrinterModel.PJ_520;
            case PJ_560:
                return PrinterModel.PJ_560;
            case PJ_562:
                return PrinterModel.PJ_562;
            case PJ_563:
                return PrinterModel.PJ_563;
            case PJ_622:
                return PrinterModel.PJ_622;
            case PJ_623:
                return PrinterModel.PJ_623;
            case PJ_662:
                return PrinterModel.PJ_662;
            case PJ_663:
                return PrinterModel.PJ_663;
            case RJ_4030:
                return PrinterModel.RJ_4030;
            case RJ_4040:
                return PrinterModel.RJ_4040;
            case RJ_3150:
                return PrinterModel.RJ_3150;
            case RJ_3050:
                return PrinterModel.RJ_3050;
            case QL_580N:
                return PrinterModel.QL_580N;
            case QL_710W:
                return PrinterModel.QL_710W;
            case QL_720NW:
                return PrinterModel.QL_720NW;
            case TD_2020:
                return PrinterModel.TD_2020;
            case TD_2120N:
                return PrinterModel.TD_2120N;
            case TD_2130N:
                return PrinterModel.TD_2130N;
            case PT_E550W:
                return PrinterModel.PT_E550W;
            case PT_P750W:
                return PrinterModel.PT_P750W;
            case TD_4100N:
                return PrinterModel.TD_4100N;
            case TD_4000:
                return PrinterModel.TD_4000;
            case PJ_762:
                return PrinterModel.PJ_762;
            case PJ_763:
                return PrinterModel.PJ_763;
            case PJ_773:
                return PrinterModel.PJ_773;
            case PJ_722:
                return PrinterModel.PJ_722;
            case PJ_723:
                return PrinterModel.PJ_723;
            case PJ_763MFi:
                return PrinterModel.PJ_763MFi;
            case MW_145MFi:
                return PrinterModel.MW_145MFi;
            case MW_260MFi:
                return PrinterModel.MW_260MFi;
            case PT_P300BT:
                return PrinterModel.PT_P300BT;
            case PT_E850TKW:
                return PrinterModel.PT_E850TKW;
            case PT_D800W:
                return PrinterModel.PT_D800W;
            case PT_P900W:
                return PrinterModel.PT_P900W;
            case PT_P950NW:
                return PrinterModel.PT_P950NW;
            case RJ_4030Ai:
                return PrinterModel.RJ_4030Ai;
            case PT_E800W:
                return PrinterModel.PT_E800W;
            case RJ_2030:
                return PrinterModel.RJ_2030;
            case RJ_2050:
                return PrinterModel.RJ_2050;
            case RJ_2140:
                return PrinterModel.RJ_2140;
            case RJ_2150:
                return PrinterModel.RJ_2150;
            case RJ_3050Ai:
                return PrinterModel.RJ_3050Ai;
            case RJ_3150Ai:
                return PrinterModel.RJ_3150Ai;
            case QL_800:
                return PrinterModel.QL_800;
            case QL_810W:
                return PrinterModel.QL_810W;
            case QL_820NWB:
                return PrinterModel.QL_820NWB;
            case QL_1100:
                return PrinterModel.QL_1100;
            case QL_1110NWB:
                return PrinterModel.QL_1110NWB;
            case QL_1115NWB:
                return PrinterModel.QL_1115NWB;
            case PT_P710BT:
                return PrinterModel.PT_P710BT;
            case PT_E500:
                return PrinterModel.PT_E500;
            case RJ_4230B:
                return PrinterModel.RJ_4230B;
            case RJ_4250WB:
                return PrinterModel.RJ_4250WB;
            case TD_4410D:
                return PrinterModel.TD_4410D;
            case TD_4420DN:
                return PrinterModel.TD_4420DN;
            case TD_4510D:
                return PrinterModel.TD_4510D;
            case TD_4520DN:
                return PrinterModel.TD_4520DN;
            case TD_4550DNWB:
                return PrinterModel.TD_4550DNWB;
            case MW_170:
                return PrinterModel.MW_170;
            case MW_270:
                return PrinterModel.MW_270;
            case PT_P715eBT:
                return PrinterModel.PT_P715eBT;
            case PT_P910BT:
                return PrinterModel.PT_P910BT;
            case RJ_3230B:
                return PrinterModel.RJ_3230B;
            case RJ_3250WB:
                return PrinterModel.RJ_3250WB;
            case PT_D410:
                return PrinterModel.PT_D410;
            case PT_D460BT:
                return PrinterModel.PT_D460BT;
            case PT_D610BT:
                return PrinterModel.PT_D610BT;
            case PJ_822:
                return PrinterModel.PJ_822;
            case PJ_823:
                return PrinterModel.PJ_823;
            case PJ_862:
                return PrinterModel.PJ_862;
            case PJ_863:
                return PrinterModel.PJ_863;
            case PJ_883:
                return PrinterModel.PJ_883;
            case TD_2030A:
                return PrinterModel.TD_2030A;
            case TD_2125N:
                return PrinterModel.TD_2125N;
            case TD_2125NWB:
                return PrinterModel.TD_2125NWB;
            case TD_2135N:
                return PrinterModel.TD_2135N;
            case TD_2135NWB:
                return PrinterModel.TD_2135NWB;
            case PT_E310BT:
                return PrinterModel.PT_E310BT;
            case PT_E510:
                return PrinterModel.PT_E510;
            case PT_E560BT:
                return PrinterModel.PT_E560BT;
            case TD_2310D_203:
                return PrinterModel.TD_2310D_203;
            case TD_2310D_300:
                return PrinterModel.TD_2310D_300;
            case TD_2320D_203:
                return PrinterModel.TD_2320D_203;
            case TD_2320D_300:
                return PrinterModel.TD_2320D_300;
            case TD_2320DF_203:
                return PrinterModel.TD_2320DF_203;
            case TD_2320DF_300:
                return PrinterModel.TD_2320DF_300;
            case TD_2320DSA_203:
                return PrinterModel.TD_2320DSA_203;
            case TD_2320DSA_300:
                return PrinterModel.TD_2320DSA_300;
            case TD_2350D_203:
                return PrinterModel.TD_2350D_203;
            case TD_2350D_300:
                return PrinterModel.TD_2350D_300;
            case TD_2350DF_203:
                return PrinterModel.TD_2350DF_203;
            case TD_2350DF_300:
                return PrinterModel.TD_2350DF_300;
            case TD_2350DSA_203:
                return PrinterModel.TD_2350DSA_203;
            case TD_2350DSA_300:
                return PrinterModel.TD_2350DSA_300;
            case TD_2350DFSA_203:
                return PrinterModel.TD_2350DFSA_203;
            case TD_2350DFSA_300:
                return PrinterModel.TD_2350DFSA_300;
            case PT_N25BT:
                return PrinterModel.PT_N25BT;
            case PT_P300BTz:
                return PrinterModel.PT_P300BTz;
            case TD_4415D:
                return PrinterModel.TD_4415D;
            case TD_4425DN:
                return PrinterModel.TD_4425DN;
            case TD_4525DN:
                return PrinterModel.TD_4525DN;
            case TD_4455DNWB:
                return PrinterModel.TD_4455DNWB;
            case TD_4555DNWB:
                return PrinterModel.TD_4555DNWB;
            case TD_4425DNF:
                return PrinterModel.TD_4425DNF;
            case TD_4555DNWBF:
                return PrinterModel.TD_4555DNWBF;
            case RJ_3235B:
                return PrinterModel.RJ_3235B;
            case RJ_3255WB:
                return PrinterModel.RJ_3255WB;
            case RJ_4235B:
                return PrinterModel.RJ_4235B;
            case RJ_4255WB:
                return PrinterModel.RJ_4255WB;
            case PT_E720BT:
                return PrinterModel.PT_E720BT;
            case PT_E920BT:
                return PrinterModel.PT_E920BT;
            // UNSUPPORTED is not rejected but reported as MW_140BT, the same value a real MW_140BT
            // gives.
            case UNSUPPORTED:
                return PrinterModel.MW_140BT;
        }
        // Reached only for a PrinterInfo.Model constant that no case lists; the exception is not
        // caught in the constructor.
        throw new IllegalArgumentException();
    }

    /**
     * Maps an SDK error ID to the smaller ErrorCode set, where several SDK errors share one value
     * and every unlisted one becomes AnotherError.
     */
    public final ErrorCode toErrorCode(int code) {
        PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.valueFromID(code);
        switch (errorCode) {
            // ERROR_NONE is the only SDK code that gives NoError.
            case ERROR_NONE:
                return ErrorCode.NoError;
            // A missing cassette and unsupported media both report as NoPaper, just as empty paper
            // does, so NoPaper alone cannot tell these three apart.
            case ERROR_NO_CASSETTE:
            case ERROR_UNSUPPORTED_MEDIA:
            case ERROR_PAPER_EMPTY:
                return ErrorCode.NoPaper;
            case ERROR_COVER_OPEN:
                return ErrorCode.CoverOpen;
            case ERROR_BUSY:
                return ErrorCode.Busy;
            case ERROR_PAPER_JAM:
                return ErrorCode.PaperJam;
            case ERROR_HIGH_VOLTAGE_ADAPTER:
                return ErrorCode.HighVoltageAdapter;
            case ERROR_BATTERY_EMPTY:
                return ErrorCode.BatteryEmpty;
            case ERROR_BATTERY_TROUBLE:
                return ErrorCode.BatteryTrouble;
            // The SDK's empty-tube error is reported as TubeNotDetected.
            case ERROR_TUBE_EMPTY:
                return ErrorCode.TubeNotDetected;
            case ERROR_MOTOR_SLOW:
                return ErrorCode.MotorSlow;
            case ERROR_UNSUPPORTED_USB_CHARGER:
                return ErrorCode.UnsupportedCharger;
            case ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT:
                return ErrorCode.IncompatibleOptionalEquipment;
            case ERROR_SYSTEM_ERROR:
                return ErrorCode.SystemError;
            // Every SDK error not listed above is reported as AnotherError.
            default:
                return ErrorCode.AnotherError;
        }
    }

    /**
     * The printer status error codes.
     */
    public enum ErrorCode {
        /**
         * No error.
         */
        NoError,
        /**
         * No paper.
         */
        NoPaper,
        /**
         * Cover is open.
         */
        CoverOpen,
        /**
         * Printer is busy.
         */
        Busy,
        /**
         * Paper jam error.
         */
        PaperJam,
        /**
         * High voltage adapter error.
         */
        HighVoltageAdapter,
        /**
         * Battery is empty.
         */
        BatteryEmpty,
        /**
         * Battery problem.
         */
        BatteryTrouble,
        /**
         * Tube has not been detected.
         */
        TubeNotDetected,
        /**
         * Motor is slow.
         */
        MotorSlow,
        /**
         * USB charger is not supported.
         */
        UnsupportedCharger,
        /**
         * Optional equipment is not supported.
         */
        IncompatibleOptionalEquipment,
        /**
         * System error.
         */
        SystemError,
        /**
         * Another error occurred.
         */
        AnotherError
    }
}
