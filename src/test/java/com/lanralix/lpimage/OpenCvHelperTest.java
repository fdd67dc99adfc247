package com.lanralix.lpimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The panorama helper with its native library (stubs/jni/OpenCV.cpp over Debian's OpenCV): gray
 * turns pixels grey. Stitching runs from the chat's panorama button (message.ChatPanoramaTest),
 * with the pictures writePictures makes, picked there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OpenCvHelperTest {

    @Test
    public void grayKeepsAlphaAndGivesEqualChannels() {
        new OpenCvHelper();
        int[] grey = OpenCvHelper.gray(new int[] {0xFFFF0000, 0x80FFFFFF, 0xFF000000}, 3, 1);
        assertArrayEquals(new int[] {0xFF4C4C4C, 0x80FFFFFF, 0xFF000000}, grey);
    }

    /** Three overlapping 560x400 pictures of a 1240x400 scene, 0.jpg to 2.jpg of the folder (as a camera leaves them). */
    public static File[] writePictures(File dir) throws Exception {
        assertTrue(dir.isDirectory() || dir.mkdirs());
        BufferedImage scene = scene(1240, 400);
        File[] pictures = new File[3];
        for (int i = 0; i < 3; i++) {
            pictures[i] = new File(dir, i + ".jpg");
            ImageIO.write(scene.getSubimage(340 * i, 0, 560, 400), "jpg", pictures[i]);
        }
        return pictures;
    }

    /** A scene of many filled coloured shapes, so the two pictures share features to match. */
    private static BufferedImage scene(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(150, 120, 90));
        g.fillRect(0, 0, width, height);
        Random random = new Random(7);
        for (int i = 0; i < 400; i++) {
            g.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            int x = random.nextInt(width);
            int y = random.nextInt(height);
            if (i % 2 == 0) {
                int r = 4 + random.nextInt(20);
                g.fillOval(x - r, y - r, 2 * r, 2 * r);
            } else {
                g.fillRect(x, y, 5 + random.nextInt(30), 5 + random.nextInt(30));
            }
        }
        g.dispose();
        return image;
    }
}
