package com.brother.sdk.lmprinter;

public class PrinterBatteryStatus {

    /**
     * Mounting status of the battery.
     */
    public Ternary batteryMounted;

    /**
     * Charging status.
     */
    public Ternary charging;

    /**
     * Battery level.
     */
    public ChargeLevel chargeLevel;

    public enum Ternary {
        /**
         * Yes state.
         */
        Yes,
        /**
         * No state.
         */
        No,
        /**
         * Unknown state.
         */
        Unknown
    }

    /**
     * Inner, not static, class: each instance needs an enclosing PrinterBatteryStatus and is
     * created as batteryStatus.new ChargeLevel().
     */
    public class ChargeLevel {
        /**
         * The maximum battery capacity.
         */
        public int max;

        /**
         * The current battery capacity.
         */
        public int current;
    }
}
