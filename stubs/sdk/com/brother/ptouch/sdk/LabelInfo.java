// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
package com.brother.ptouch.sdk;

/** The label sizes each printer family knows, by ID (the ordinal). */
public class LabelInfo {
    public enum PT {
        W3_5,
        W6,
        W9,
        W12,
        W18,
        W24,
        W36,
        HS_W6,
        HS_W9,
        HS_W12,
        HS_W18,
        HS_W24,
        FLE_W21H45,
        HS3_W5,
        HS3_W9,
        HS3_W11,
        HS3_W21,
        HS3_W31;

        public int getID() {
            return ordinal();
        }

        public static PT valueFromID(int id) {
            PT[] values = values();
            return id >= 0 && id < values.length ? values[id] : values[0];
        }
    }

    public enum QL700 {
        W17H54,
        W17H87,
        W23H23,
        W29H42,
        W29H90,
        W38H90,
        W39H48,
        W52H29,
        W62H29,
        W62H100,
        W12,
        W29,
        W38,
        W50,
        W62,
        W60H86,
        W54H29,
        W12DIA,
        W24DIA,
        W58DIA,
        W54,
        UNSUPPORT,
        W62RB,
        W62H60,
        W62H75;

        public int getID() {
            return ordinal();
        }

        public static QL700 valueFromID(int id) {
            QL700[] values = values();
            return id >= 0 && id < values.length ? values[id] : values[0];
        }
    }

    public enum QL1100 {
        W17H54,
        W17H87,
        W23H23,
        W29H42,
        W29H90,
        W38H90,
        W39H48,
        W52H29,
        W62H29,
        W62H100,
        W12,
        W29,
        W38,
        W50,
        W62,
        W60H86,
        W12DIA,
        W24DIA,
        W58DIA,
        W54,
        W102,
        W102H51,
        W102H152,
        W103,
        W103H164,
        UNSUPPORT;

        public int getID() {
            return ordinal();
        }

        public static QL1100 valueFromID(int id) {
            QL1100[] values = values();
            return id >= 0 && id < values.length ? values[id] : values[0];
        }
    }

    public enum QL1115 {
        W17H54,
        W17H87,
        W23H23,
        W29H42,
        W29H90,
        W38H90,
        W39H48,
        W52H29,
        W62H29,
        W62H100,
        W12,
        W29,
        W38,
        W50,
        W62,
        W60H86,
        W12DIA,
        W24DIA,
        W58DIA,
        W54,
        W102,
        W102H51,
        W102H152,
        W103,
        W103H164,
        DT_W90,
        DT_W102,
        DT_W102H51,
        DT_W102H152,
        UNSUPPORT;

        public int getID() {
            return ordinal();
        }

        public static QL1115 valueFromID(int id) {
            QL1115[] values = values();
            return id >= 0 && id < values.length ? values[id] : values[0];
        }
    }
}
