package com.brother.ptouch.sdk;

/**
 * Parses an enum constant by name, falling back to a default value.
 */
public final class EnumParser {
    public static <T extends Enum<T>> T valueOfOrDefault(Class<T> inputEnum, String inputString, T defaultValue) {
        // Any failure, including a null or unknown name, returns defaultValue.
        try {
            return Enum.valueOf(inputEnum, inputString);
        } catch (Exception ex) {
            return defaultValue;
        }
    }
}
