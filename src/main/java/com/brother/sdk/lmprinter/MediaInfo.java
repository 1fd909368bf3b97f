/*
 * Describes the label loaded in a printer: its category, background and ink colors, and its
 * numeric ids. It also holds tables that turn a PT or QL label id into the matching print-settings
 * label size. Both static lookups first resolve the id through a LabelInfo enum, then map each
 * listed constant to one size and return null otherwise; the instance getters run them on
 * ptLabelId and qlLabelId. The three nested enums list the values a loaded label can report, and
 * each ends with Incompatible and Unknown.
 */
package com.brother.sdk.lmprinter;

import androidx.annotation.Nullable;

import com.brother.ptouch.sdk.LabelInfo;
import com.brother.sdk.lmprinter.setting.PTPrintSettings;
import com.brother.sdk.lmprinter.setting.QLPrintSettings;

/**
 * The information of label loaded to printer
 */
public class MediaInfo {
    public MediaType mediaType;
    public BackgroundColor backgroundColor;
    public InkColor inkColor;
    public int mediaNumber;
    public boolean highResolution;
    /**
     * getLabelId returns this unchanged; neither size lookup reads it, since they use ptLabelId
     * and qlLabelId.
     */
    public int labelId;
    /**
     * Resolved to a PT tape size by getPtLabelSize.
     */
    public int ptLabelId;
    /**
     * Resolved by getQlLabelSize, which tries the QL1115 table first and then the QL700 table.
     */
    public int qlLabelId;

    /**
     * Converts the id through LabelInfo.PT.valueFromID and maps each listed PT constant to one
     * PTPrintSettings size; every other PT constant yields null.
     */
    @Nullable
    public static PTPrintSettings.LabelSize ptLabelSizeFromId(int id) {
        LabelInfo.PT label = LabelInfo.PT.valueFromID(id);
        // Switching on an enum needs a non-null value, so this lookup relies on valueFromID
        // returning a constant for every id; a null would throw NullPointerException here instead
        // of reaching default.
        switch (label) {
            case W3_5:
                return PTPrintSettings.LabelSize.Width3_5mm;
            case W6:
                return PTPrintSettings.LabelSize.Width6mm;
            case W9:
                return PTPrintSettings.LabelSize.Width9mm;
            case W12:
                return PTPrintSettings.LabelSize.Width12mm;
            case W18:
                return PTPrintSettings.LabelSize.Width18mm;
            case W24:
                return PTPrintSettings.LabelSize.Width24mm;
            case W36:
                return PTPrintSettings.LabelSize.Width36mm;
            // The size names for heat-shrink constants differ from the constant names; for
            // example, HS_W6 maps to WidthHS_5_8mm.
            case HS_W6:
                return PTPrintSettings.LabelSize.WidthHS_5_8mm;
            case HS_W9:
                return PTPrintSettings.LabelSize.WidthHS_8_8mm;
            case HS_W12:
                return PTPrintSettings.LabelSize.WidthHS_11_7mm;
            case HS_W18:
                return PTPrintSettings.LabelSize.WidthHS_17_7mm;
            case HS_W24:
                return PTPrintSettings.LabelSize.WidthHS_23_6mm;
            // The only PT mapping to a width-by-length size rather than a plain width.
            case FLE_W21H45:
                return PTPrintSettings.LabelSize.WidthFL_21x45mm;
            // The HS3_ constants also map to WidthHS sizes, such as HS3_W9 to WidthHS_9_0mm, so
            // they share that naming with the HS_ group above.
            case HS3_W5:
                return PTPrintSettings.LabelSize.WidthHS_5_2mm;
            case HS3_W9:
                return PTPrintSettings.LabelSize.WidthHS_9_0mm;
            case HS3_W11:
                return PTPrintSettings.LabelSize.WidthHS_11_2mm;
            case HS3_W21:
                return PTPrintSettings.LabelSize.WidthHS_21_0mm;
            case HS3_W31:
                return PTPrintSettings.LabelSize.WidthHS_31_0mm;
            // Any PT constant not listed above reaches this branch, and the null passes unchanged
            // through getPtLabelSize.
            default:
                return null;
        }
    }

    /**
     * Reads the id first as a QL1115 label and, only when that constant is not listed, reads the
     * same id as a QL700 label. Null therefore means neither table lists it.
     */
    @Nullable
    public static QLPrintSettings.LabelSize qlLabelSizeFromId(int id) {
        LabelInfo.QL1115 label = LabelInfo.QL1115.valueFromID(id);
        switch (label) {
            // Die-cut constants map to DieCut sizes that carry the same width and height digits.
            case W17H54:
                return QLPrintSettings.LabelSize.DieCutW17H54;
            case W17H87:
                return QLPrintSettings.LabelSize.DieCutW17H87;
            case W23H23:
                return QLPrintSettings.LabelSize.DieCutW23H23;
            case W29H42:
                return QLPrintSettings.LabelSize.DieCutW29H42;
            case W29H90:
                return QLPrintSettings.LabelSize.DieCutW29H90;
            case W38H90:
                return QLPrintSettings.LabelSize.DieCutW38H90;
            case W39H48:
                return QLPrintSettings.LabelSize.DieCutW39H48;
            case W52H29:
                return QLPrintSettings.LabelSize.DieCutW52H29;
            case W62H29:
                return QLPrintSettings.LabelSize.DieCutW62H29;
            case W62H100:
                return QLPrintSettings.LabelSize.DieCutW62H100;
            case W60H86:
                return QLPrintSettings.LabelSize.DieCutW60H86;
            case W102H51:
                return QLPrintSettings.LabelSize.DieCutW102H51;
            case W102H152:
                return QLPrintSettings.LabelSize.DieCutW102H152;
            case W103H164:
                return QLPrintSettings.LabelSize.DieCutW103H164;
            // Width-only constants map to continuous Roll sizes.
            case W12:
                return QLPrintSettings.LabelSize.RollW12;
            case W29:
                return QLPrintSettings.LabelSize.RollW29;
            case W38:
                return QLPrintSettings.LabelSize.RollW38;
            case W50:
                return QLPrintSettings.LabelSize.RollW50;
            case W54:
                return QLPrintSettings.LabelSize.RollW54;
            case W62:
                return QLPrintSettings.LabelSize.RollW62;
            case W102:
                return QLPrintSettings.LabelSize.RollW102;
            case W103:
                return QLPrintSettings.LabelSize.RollW103;
            // DT_ constants map to the DTRoll sizes.
            case DT_W90:
                return QLPrintSettings.LabelSize.DTRollW90;
            case DT_W102:
                return QLPrintSettings.LabelSize.DTRollW102;
            case DT_W102H51:
                return QLPrintSettings.LabelSize.DTRollW102H51;
            case DT_W102H152:
                return QLPrintSettings.LabelSize.DTRollW102H152;
            // DIA constants map to the Round sizes.
            case W12DIA:
                return QLPrintSettings.LabelSize.RoundW12DIA;
            case W24DIA:
                return QLPrintSettings.LabelSize.RoundW24DIA;
            case W58DIA:
                return QLPrintSettings.LabelSize.RoundW58DIA;
            // Handles QL1115 constants not listed above by retrying the same id in the QL700
            // table. For example, an id whose QL1115 constant is unlisted but whose QL700 constant
            // is W62RB returns RollW62RB.
            default:{
                // This inner switch has the same non-null requirement on valueFromID as the outer
                // one.
                LabelInfo.QL700 label700 = LabelInfo.QL700.valueFromID(id);
                switch (label700) {
                    case W54H29:
                        return QLPrintSettings.LabelSize.DieCutW54H29;
                    case W62H60:
                        return QLPrintSettings.LabelSize.DieCutW62H60;
                    case W62H75:
                        return QLPrintSettings.LabelSize.DieCutW62H75;
                    case W62RB:
                        return QLPrintSettings.LabelSize.RollW62RB;
                    // Null is returned only after both tables miss.
                    default:
                        return null;
                }
            }
        }
    }

    /**
     * Looks up ptLabelId, not labelId; a null result means that id has no PT size.
     */
    @Nullable
    public PTPrintSettings.LabelSize getPtLabelSize() {
        return ptLabelSizeFromId(ptLabelId);
    }

    /**
     * Looks up qlLabelId, not labelId, using both QL tables; a null result means neither table
     * maps it.
     */
    @Nullable
    public QLPrintSettings.LabelSize getQlLabelSize() {
        return qlLabelSizeFromId(qlLabelId);
    }

    public int getLabelId() { return labelId; }

    /** The category of loaded label */
    public enum MediaType {
        /** Laminated PT tape */
        PTLaminate,
        /** Non-laminated PT tape */
        PTNonLaminate,
        /** PT fabric tape */
        PTFabric,
        /** QL continuous-length label */
        QLInfiniteLable,
        /** QL die-cut label */
        QLDieCutLable,
        /** PT heat shrink tube */
        PTHeatShrink,
        /** PT FLe label */
        PTFLe,
        /** PT flexible ID tape */
        PTFlexibleID,
        /** PT satin tape */
        PTSatin,
        /** PT self-laminating tape */
        PTSelfLaminate,
        /** PT heat shrink tube 3:1 */
        PTHeatShrink3_1,
        /** Incompatible label */
        Incompatible,
        /** Unknown label */
        Unknown
    }

    /** Background color of loaded label */
    public enum BackgroundColor {
        /** Standard */
        Standard,
        /** White */
        White,
        /** Other */
        Others,
        /** Clear */
        Clear,
        /** Red */
        Red,
        /** Blue */
        Blue,
        /** Yellow */
        Yellow,
        /** Green */
        Green,
        /** Black */
        Black,
        /** Clear with white ink */
        ClearWithWhiteInk,
        /** Premium gold */
        PremiumGold,
        /** Premium silver */
        PremiumSilver,
        /** Premium others */
        PremiumOthers,
        /** Masking others */
        MaskingOthers,
        /** Matte white */
        MatteWhite,
        /** Matte clear */
        MatteClear,
        /** Matte silver */
        MatteSilver,
        /** Satin gold */
        SatinGold,
        /** Satin silver */
        SatinSilver,
        /** Pastel purple */
        PastelPurple,
        /** Blue with white ink */
        BlueWithWhiteInk,
        /** Red with white ink */
        RedWithWhiteInk,
        /** Fluorescent orange */
        FluorescentOrange,
        /** Fluorescent yellow */
        FluorescentYellow,
        /** Berry pink */
        BerryPink,
        /** Light gray */
        LightGray,
        /** Lime green */
        LimeGreen,
        /** Satin navy blue */
        SatinNavyBlue,
        /** Satin wine red */
        SatinWineRed,
        /** Fabric yellow */
        FabricYellow,
        /** Fabric pink */
        FabricPink,
        /** Fabric blue */
        FabricBlue,
        /** Tube white */
        TubeWhite,
        /** Tube indeterminate */
        TubeIndeterminate,
        /** Self-laminated, white */
        SelfLaminatedWhite,
        /** Flexible, white */
        FlexibleWhite,
        /** Flexible, yellow */
        FlexibleYellow,
        /** Cleaning, white */
        CleaningWhite,
        /** Stencil, white */
        StencilWhite,
        /** Light blue satin */
        LightBlue_Satin,
        /** Mint satin */
        Mint_Satin,
        /** Silver satin */
        Silver_Satin,
        /** Incompatible label */
        Incompatible,
        /** Unknown color */
        Unknown
    }

    /** Color of loaded tape/label ink */
    public enum InkColor {
        /** Standard */
        Standard,
        /** White */
        White,
        /** Other */
        Others,
        /** Red */
        Red,
        /** Blue */
        Blue,
        /** Black */
        Black,
        /** Gold */
        Gold,
        /** Red and black */
        RedAndBlack,
        /** Fabric blue */
        FabricBlue,
        /** Cleaning, black */
        CleaningBlack,
        /** Stencil, black */
        StencilBlack,
        /** Incompatible label */
        Incompatible,
        /** Unknown color */
        Unknown
    }
}
