// Stand-in for the Java side of the wechatqrcodenative library (utils.MatUtil): splits the corner
// points that the decoder wrote into one Mat into one Mat of four points per code.
package utils;

import org.opencv.core.Mat;

import java.util.Arrays;
import java.util.List;

public class MatUtil {
    public static void toPoints(Mat pointsMat, List<Mat> points) {
        points.clear();
        float[] all = pointsMat.pointData();
        for (int i = 0; i + 8 <= all.length; i += 8) {
            Mat one = new Mat();
            one.setPointData(Arrays.copyOfRange(all, i, i + 8));
            points.add(one);
        }
    }
}
