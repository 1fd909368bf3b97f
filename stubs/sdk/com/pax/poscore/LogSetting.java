// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poscore;

public class LogSetting {
    public enum LogLevel { ERROR, WARN, INFO, DEBUG }

    private boolean enable;
    private LogLevel level = LogLevel.ERROR;
    private int days;
    private String fileName;
    private String filePath;

    public void setEnable(boolean enable) { this.enable = enable; }
    public void setLevel(LogLevel level) { this.level = level; }
    public void setDays(int days) { this.days = days; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setFilePath(String filePath) { this.filePath = filePath; }

    public boolean isEnable() { return enable; }
    public String getFilePath() { return filePath; }
    public String getFileName() { return fileName; }
}
