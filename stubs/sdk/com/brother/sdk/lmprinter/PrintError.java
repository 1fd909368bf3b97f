// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
package com.brother.sdk.lmprinter;

import java.util.List;

public class PrintError {
    public enum ErrorCode {
        NoError,
        PrinterStatusErrorPaperEmpty,
        PrinterModelError,
        PrinterStatusErrorBatteryWeak,
        PrinterStatusErrorCommunicationError,
        PrinterStatusErrorOverHeat,
        PrinterStatusErrorPaperJam,
        PrinterStatusErrorHighVoltageAdapter,
        PrinterStatusErrorMediaCannotBeFed,
        UnknownError,
        SetMarginError,
        UnsupportedFile,
        CustomPaperSizeError,
        FilepathURLError,
        PrinterStatusErrorCoverOpen,
        SetLabelSizeError,
        ChannelErrorUnsupportedChannel,
        PrinterStatusErrorBusy,
        Canceled,
        PrintSettingsNotSupportError,
        PrintSettingsError,
        PrinterStatusErrorExpansionBufferFull,
        TubeSettingError,
        SetLengthError,
        WorkPathError,
        PrinterStatusErrorMotorSlow,
        PrinterStatusErrorUnsupportedCharger,
        PrinterStatusErrorIncompatibleOptionalEquipment;

        public int getID() {
            return ordinal();
        }
    }

    private final ErrorCode code;
    private final String errorDescription;
    private final List<Log> allLogs;

    public PrintError(ErrorCode code, String errorDescription, List<Log> allLogs) {
        this.code = code;
        this.errorDescription = errorDescription;
        this.allLogs = allLogs;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public List<Log> getAllLogs() {
        return allLogs;
    }
}
