// Stand-in for OpenCV's org.opencv.core.Mat (the served AAR is 112 MB): the members the app calls, plus a
// grey-scale pixel buffer that the wechatqrcodenative stand-in (utils.WeChatQRCodeDecoder) reads. Each Mat
// is found again by its nativeObj handle, as native code would.
package org.opencv.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Mat {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Mat> live = new ConcurrentHashMap<>();

    public final long nativeObj;
    private int rows;
    private int cols;
    private byte[] gray = new byte[0];
    private float[] points = new float[0];

    public Mat() {
        nativeObj = nextHandle.getAndIncrement();
        live.put(nativeObj, this);
    }

    /** A grey-scale image of cols x rows pixels, one byte a pixel, row by row. */
    public Mat(int rows, int cols, byte[] gray) {
        this();
        this.rows = rows;
        this.cols = cols;
        this.gray = gray;
    }

    public long getNativeObjAddr() {
        return nativeObj;
    }

    public int rows() { return rows; }
    public int cols() { return cols; }
    public byte[] grayData() { return gray; }

    /** Corner points (x0, y0, x1, y1, ...) that a decoder wrote into this Mat. */
    public float[] pointData() { return points; }
    public void setPointData(float[] points) { this.points = points; }

    public boolean empty() {
        return rows == 0 || cols == 0;
    }

    public void release() {
        live.remove(nativeObj);
        gray = new byte[0];
        points = new float[0];
        rows = 0;
        cols = 0;
    }

    /** The live Mat of a handle, or null. */
    public static Mat fromHandle(long handle) {
        return live.get(handle);
    }
}
