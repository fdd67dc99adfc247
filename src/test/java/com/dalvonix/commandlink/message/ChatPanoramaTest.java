package com.dalvonix.commandlink.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.lanralix.lpimage.OpenCvHelperTest;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 15, job 7: the chat's panorama button stitches the folder's pictures (OpenCvHelper) and shows the panorama to send. */
@RunWith(RobolectricTestRunner.class)
public class ChatPanoramaTest {
    @Rule
    public Servers servers = new Servers();

    @Test
    public void panoramaOfTheFolderOpensToSend() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        OpenCvHelperTest.writePictures();
        // a one-to-one chat, opened as the 消息 tab opens it (ChatMoreJobsTest)
        ChatingMessageActivity chat = Servers.open(ChatingMessageActivity.class,
                new Intent(Servers.context(), ChatingMessageActivity.class).putExtra("title", "李娜").putExtra("users", Servers.LINA + ":李娜"));

        chat.findViewById(R.id.imgPhotoSitch).performClick();

        Intent shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), shown.getComponent().getClassName());
        BufferedImage pano = ImageIO.read(new File(Uri.parse(shown.getStringExtra("imgUrl")).getPath()));
        assertTrue(pano.getWidth() + "x" + pano.getHeight(), pano.getWidth() > 700 && pano.getHeight() > 300);
    }
}
