package com.lanralix.lpimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.highgui.Highgui;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The panorama helper with its native library (stubs/jni/OpenCV.cpp over Debian's OpenCV): two
 * overlapping pictures in the stitch folder become one wider panorama file; gray turns pixels grey.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OpenCvHelperTest {

    @Test
    public void stitchesThePicturesOfTheFolderIntoAPanorama() {
        OpenCvHelper helper = new OpenCvHelper();
        File dir = new File(Environment.getExternalStorageDirectory(), "empapp/sitchimg");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        Mat scene = scene(900, 400);
        Highgui.imwrite(new File(dir, "0.jpg").getPath(), scene.colRange(0, 560));
        Highgui.imwrite(new File(dir, "1.jpg").getPath(), scene.colRange(340, 900));

        String pano = helper.sitchImages(560, 400, 2);

        Mat out = Highgui.imread(pano);
        assertTrue(pano + ": " + out.cols() + "x" + out.rows(), out.cols() > 700 && out.rows() > 300);
    }

    @Test
    public void grayKeepsAlphaAndGivesEqualChannels() {
        new OpenCvHelper();
        int[] grey = OpenCvHelper.gray(new int[] {0xFFFF0000, 0x80FFFFFF, 0xFF000000}, 3, 1);
        assertArrayEquals(new int[] {0xFF4C4C4C, 0x80FFFFFF, 0xFF000000}, grey);
    }

    /** A scene of many filled coloured shapes, so the two pictures share features to match. */
    private static Mat scene(int width, int height) {
        Mat mat = new Mat(height, width, CvType.CV_8UC3, new Scalar(90, 120, 150));
        Random random = new Random(7);
        for (int i = 0; i < 400; i++) {
            Scalar colour = new Scalar(random.nextInt(256), random.nextInt(256), random.nextInt(256));
            Point at = new Point(random.nextInt(width), random.nextInt(height));
            if (i % 2 == 0) {
                Core.circle(mat, at, 4 + random.nextInt(20), colour, -1);
            } else {
                Core.rectangle(mat, at, new Point(at.x + 5 + random.nextInt(30), at.y + 5 + random.nextInt(30)), colour, -1);
            }
        }
        return mat;
    }
}
