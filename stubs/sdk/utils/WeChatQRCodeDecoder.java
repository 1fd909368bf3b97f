// Stand-in for the native library "wechatqrcodenative" (OpenCV's WeChat QR-code detector), which can't be
// had here: it does what the library's detectAndDecode does, with zxing. It reads the grey image of
// the Mat whose handle it gets, decodes every QR code in it, writes their corner points into the
// points Mat, and returns their texts.
package utils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class WeChatQRCodeDecoder {
    public static List<String> detectAndDecode(long imgNativeObj, long pointsNativeObj) {
        List<String> texts = new ArrayList<>();
        Mat img = Mat.fromHandle(imgNativeObj);
        Mat points = Mat.fromHandle(pointsNativeObj);
        if (img == null || img.empty()) return texts;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                img.grayData(), img.cols(), img.rows(), 0, 0, img.cols(), img.rows(), false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return texts;
        }
        List<Float> corners = new ArrayList<>();
        for (Result result : results) {
            texts.add(result.getText());
            ResultPoint[] found = result.getResultPoints();
            for (int i = 0; i < 4; i++) {
                ResultPoint p = found != null && found.length > 0 ? found[Math.min(i, found.length - 1)] : null;
                corners.add(p == null ? 0f : p.getX());
                corners.add(p == null ? 0f : p.getY());
            }
        }
        if (points != null) {
            float[] data = new float[corners.size()];
            for (int i = 0; i < data.length; i++) data[i] = corners.get(i);
            points.setPointData(data);
        }
        return texts;
    }
}
