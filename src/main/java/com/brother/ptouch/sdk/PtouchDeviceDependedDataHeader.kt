/*
 * Maps integer ids to the DataKind enum and falls back to Other for any id without a match.
 */
package com.brother.ptouch.sdk

internal class PtouchDeviceDependedDataHeader {
    enum class DataKind constructor(val id: Int) {
        Template(0),
        Database(1),
        Media(2),
        Font(3),
        MainFirm(4),
        BootFirm(5),
        BluetoothFirm(6),
        AnyFirm(7),
        UserData(8),
        Other(9);

        companion object {
            @JvmStatic
            fun valueFromID(id: Int): DataKind {
                return fromId(id)
            }

            /**
             * Scans the ten kinds in order. For example, id 4 gives MainFirm, while 42 or -1 give
             * Other, so the result is never null.
             */
            fun fromId(id: Int): DataKind {
                for (kind in values()) {
                    if (kind.id == id) {
                        return kind
                    }
                }
                return Other
            }
        }
    }

}
