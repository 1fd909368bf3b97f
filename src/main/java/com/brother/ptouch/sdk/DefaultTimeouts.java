/*
 * Groups mutable timing and retry settings; each instance starts with these values, and callers
 * can change any of them.
 */
package com.brother.ptouch.sdk;

/**
 * デフォルトタイムアウト
 */
public class DefaultTimeouts {
    public int     lastResult       = -1;
    public int     pollInterval     = 90;
    public int     retryInterval    = 180;
    public int     shortTimeout     = 500;
    public int     longTimeout      = 5000;
    public int     scanInterval     = 500;
    public int     maxRetries       = 3;
}
