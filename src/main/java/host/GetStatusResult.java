package host;

import com.brother.sdk.lmprinter.GetStatusError;
import com.brother.sdk.lmprinter.PrinterStatus;

/** The outcome of a status request: its error, and the status when one was read. */
public class GetStatusResult {
    private final GetStatusError statusError;
    private final PrinterStatus printerStatus;

    public GetStatusResult(GetStatusError statusError, PrinterStatus printerStatus) {
        this.statusError = statusError;
        this.printerStatus = printerStatus;
    }

    public GetStatusError getStatusError() {
        return statusError;
    }

    public PrinterStatus getPrinterStatus() {
        return printerStatus;
    }
}
