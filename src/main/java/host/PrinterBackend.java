package host;

import android.graphics.Bitmap;

import com.brother.sdk.lmprinter.PrintError;
import com.brother.sdk.lmprinter.setting.PrintSettings;

/** What a printer driver sends its work through: one open printer session. */
public interface PrinterBackend {
    PrintError print(Bitmap bitmap, PrintSettings settings);

    boolean isReady();

    boolean isConnected();

    GetStatusResult getStatus();
}
