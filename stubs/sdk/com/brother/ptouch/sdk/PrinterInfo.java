// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
package com.brother.ptouch.sdk;

/** The settings of one printer: its model and port, and how an image is printed on it. */
public class PrinterInfo {
    public enum Model {
        MW_140BT,
        MW_145BT,
        MW_260,
        PJ_522,
        PJ_523,
        PJ_520,
        PJ_560,
        PJ_562,
        PJ_563,
        PJ_622,
        PJ_623,
        PJ_662,
        PJ_663,
        RJ_4030,
        RJ_4040,
        RJ_3150,
        RJ_3050,
        QL_580N,
        QL_710W,
        QL_720NW,
        TD_2020,
        TD_2120N,
        TD_2130N,
        PT_E550W,
        PT_P750W,
        TD_4100N,
        TD_4000,
        PJ_762,
        PJ_763,
        PJ_773,
        PJ_722,
        PJ_723,
        PJ_763MFi,
        MW_145MFi,
        MW_260MFi,
        PT_P300BT,
        PT_E850TKW,
        PT_D800W,
        PT_P900W,
        PT_P950NW,
        RJ_4030Ai,
        PT_E800W,
        RJ_2030,
        RJ_2050,
        RJ_2140,
        RJ_2150,
        RJ_3050Ai,
        RJ_3150Ai,
        QL_800,
        QL_810W,
        QL_820NWB,
        QL_1100,
        QL_1110NWB,
        QL_1115NWB,
        PT_P710BT,
        PT_E500,
        RJ_4230B,
        RJ_4250WB,
        TD_4410D,
        TD_4420DN,
        TD_4510D,
        TD_4520DN,
        TD_4550DNWB,
        MW_170,
        MW_270,
        PT_P715eBT,
        PT_P910BT,
        RJ_3230B,
        RJ_3250WB,
        PT_D410,
        PT_D460BT,
        PT_D610BT,
        PJ_822,
        PJ_823,
        PJ_862,
        PJ_863,
        PJ_883,
        TD_2030A,
        TD_2125N,
        TD_2125NWB,
        TD_2135N,
        TD_2135NWB,
        PT_E310BT,
        PT_E510,
        PT_E560BT,
        TD_2310D_203,
        TD_2310D_300,
        TD_2320D_203,
        TD_2320D_300,
        TD_2320DF_203,
        TD_2320DF_300,
        TD_2320DSA_203,
        TD_2320DSA_300,
        TD_2350D_203,
        TD_2350D_300,
        TD_2350DF_203,
        TD_2350DF_300,
        TD_2350DSA_203,
        TD_2350DSA_300,
        TD_2350DFSA_203,
        TD_2350DFSA_300,
        PT_N25BT,
        PT_P300BTz,
        TD_4415D,
        TD_4425DN,
        TD_4525DN,
        TD_4455DNWB,
        TD_4555DNWB,
        TD_4425DNF,
        TD_4555DNWBF,
        RJ_3235B,
        RJ_3255WB,
        RJ_4235B,
        RJ_4255WB,
        PT_E720BT,
        PT_E920BT,
        UNSUPPORTED;

        public int getID() {
            return ordinal();
        }

        public static Model valueFromID(int id) {
            Model[] values = values();
            return id >= 0 && id < values.length ? values[id] : values[0];
        }
    }

    public enum ErrorCode {
        ERROR_NONE,
        ERROR_CLOSE_SOCKET_FAILED,
        ERROR_BROTHER_PRINTER_NOT_FOUND,
        ERROR_GET_OUTPUT_STREAM_FAILED,
        ERROR_GET_INPUT_STREAM_FAILED,
        ERROR_CREATE_SOCKET_FAILED,
        ERROR_CONNECT_SOCKET_FAILED,
        ERROR_NO_ADDRESS,
        ERROR_NOT_MATCH_ADDRESS,
        ERROR_NOT_SAME_MODEL,
        ERROR_PAPER_EMPTY,
        ERROR_NO_CASSETTE,
        ERROR_BATTERY_EMPTY,
        ERROR_COMMUNICATION_ERROR,
        ERROR_OVERHEAT,
        ERROR_PAPER_JAM,
        ERROR_HIGH_VOLTAGE_ADAPTER,
        ERROR_FEED_OR_CASSETTE_EMPTY,
        ERROR_SYSTEM_ERROR,
        ERROR_SET_OVER_MARGIN,
        ERROR_FILE_NOT_SUPPORTED,
        ERROR_WRONG_CUSTOM_INFO,
        ERROR_FILE_NOT_FOUND,
        ERROR_COVER_OPEN,
        ERROR_WRONG_LABEL,
        ERROR_PORT_NOT_SUPPORTED,
        ERROR_BUSY,
        ERROR_CANCEL,
        ERROR_PRINTER_SETTING_NOT_SUPPORTED,
        ERROR_INVALID_PARAMETER,
        ERROR_BUFFER_FULL,
        ERROR_TUBE_EMPTY,
        ERROR_MINIMUM_LENGTH_LIMIT,
        ERROR_WORKPATH_NOT_SET,
        ERROR_MOTOR_SLOW,
        ERROR_UNSUPPORTED_USB_CHARGER,
        ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT,
        ERROR_UNSUPPORTED_MEDIA,
        ERROR_BATTERY_TROUBLE;

        public int getID() {
            return ordinal();
        }

        public static ErrorCode valueFromID(int id) {
            ErrorCode[] values = values();
            return id >= 0 && id < values.length ? values[id] : values[0];
        }
    }

    public enum PaperSize {
        A4,
        LEGAL,
        LETTER,
        A5,
        A5_LANDSCAPE,
        CUSTOM,
        A6,
        A7;
    }

    public enum Msg {
        MESSAGE_START_SOCKET_CLOSE,
        MESSAGE_END_SOCKET_CLOSE,
        MESSAGE_END_CONNECTED,
        MESSAGE_START_CONNECT;
    }

    public enum PrintQuality {
        NORMAL,
        DOUBLE_SPEED,
        HIGH_RESOLUTION,
        LOW_RESOLUTION;
    }

    public enum Align {
        LEFT,
        CENTER,
        RIGHT;
    }

    public enum VAlign {
        TOP,
        MIDDLE,
        BOTTOM;
    }

    public enum PjRollCase {
        PJ_ROLLCASE_OFF,
        PJ_ROLLCASE_ON,
        PJ_ROLLCASE_WITH_ANTICURL,
        PJ_ROLLCASE_SHORT_FEED,
        PJ_ROLLCASE_KEEP_PRINTER_SETTING;
    }

    public enum Rotation {
        Rotate0,
        Rotate90,
        Rotate180,
        Rotate270;
    }

    public enum PrintMode {
        ORIGINAL,
        FIT_TO_PAGE,
        FIT_TO_PAPER,
        SCALE;
    }

    public enum Port {
        BLE,
        BLUETOOTH,
        USB,
        NET;
    }

    public enum PjFeedMode {
        PJ_FEED_MODE_FREE,
        PJ_FEED_MODE_FIXEDPAGE,
        PJ_FEED_MODE_ENDOFPAGE,
        PJ_FEED_MODE_ENDOFPAGERETRACT;
    }

    public enum PjPaperKind {
        PJ_ROLL,
        PJ_CUT_PAPER,
        PJ_PERFORATED_ROLL;
    }

    public enum Halftone {
        THRESHOLD,
        PATTERNDITHER,
        ERRORDIFFUSION;
    }

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE;
    }

    public Model printerModel = Model.UNSUPPORTED;
    public Port port = Port.NET;
    public String ipAddress = "";
    public String macAddress = "";
    private String localName = "";
    public Orientation orientation = Orientation.PORTRAIT;
    public Rotation rotate = Rotation.Rotate0;
    public int numberOfCopies = 1;
    public PrintMode printMode = PrintMode.FIT_TO_PAGE;
    public float scaleValue = 1f;
    public Halftone halftone = Halftone.PATTERNDITHER;
    public int thresholdingValue = 127;
    public Align align = Align.LEFT;
    public VAlign valign = VAlign.TOP;
    public boolean skipStatusCheck;
    public boolean trimTrailingBlankData;
    public boolean noCompression;
    public PaperSize paperSize = PaperSize.CUSTOM;
    public String customPaper = "";
    private CustomPaperInfo customPaperInfo;
    public int labelNameIndex;
    public boolean carbonCopyPaper;
    public int pjDensity;
    public PjFeedMode pjFeedMode = PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
    public int pjSpeed;
    public Align paperPosition = Align.LEFT;
    public int customPaperWidth;
    public int customPaperLength;
    public int customFeed;
    public PjRollCase rollPrinterCase = PjRollCase.PJ_ROLLCASE_KEEP_PRINTER_SETTING;
    public int density;
    public boolean rotate180;
    public boolean peelMode;
    public boolean autoCut = true;
    public boolean cutAtEnd = true;
    public int autoCutForEachPageCount = 1;
    public boolean specialTapePrint;
    public boolean halfCut;
    public boolean mode9 = true;
    public PrintQuality printQuality = PrintQuality.NORMAL;
    public boolean cutOnlyFirst;
    public boolean cutMark;
    public int feedDirectionMargin;
    public String workPath = "";
    public PjPaperKind pjPaperKind = PjPaperKind.PJ_CUT_PAPER;
    public boolean forceVanishingMargin;
    public int pjForceStretchPrintableArea;
    public int biColorRedEnhancement;
    public int biColorGreenEnhancement;
    public int biColorBlueEnhancement;
    public String customRecord;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public CustomPaperInfo getCustomPaperInfo() {
        return customPaperInfo;
    }

    public void setCustomPaperInfo(CustomPaperInfo customPaperInfo) {
        this.customPaperInfo = customPaperInfo;
    }
}
