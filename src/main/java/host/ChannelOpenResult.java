package host;

import com.brother.sdk.lmprinter.OpenChannelError;

import net.obnelia.PrinterDriver;

/** The outcome of opening a channel: its error, and the driver when the channel opened. */
public class ChannelOpenResult {
    private final OpenChannelError channelError;
    private final PrinterDriver driver;

    public ChannelOpenResult(OpenChannelError channelError, PrinterDriver driver) {
        this.channelError = channelError;
        this.driver = driver;
    }

    public OpenChannelError getChannelError() {
        return channelError;
    }

    public PrinterDriver getDriver() {
        return driver;
    }
}
