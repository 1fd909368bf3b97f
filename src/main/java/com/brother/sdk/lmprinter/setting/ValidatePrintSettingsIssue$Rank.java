/*
 * Lists three ranks for validation issues: Error, Warning and Notice.
 */
package com.brother.sdk.lmprinter.setting;

public enum ValidatePrintSettingsIssue$Rank {
    Error,
    Warning,
    Notice
}
