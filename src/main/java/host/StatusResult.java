package host;

/** The raw status bytes a printer answered with. */
public class StatusResult {
    public final byte[] raw;

    public StatusResult(byte[] raw) {
        this.raw = raw;
    }
}
