package com.dalvonix.commandlink.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.message.voice.VoicePeer;
import com.dalvonix.commandlink.service.IMService;
import com.lanralix.lpimage.OpenCvHelperTest;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

/** The chat's panorama button stitches the pictures picked (OpenCvHelper) and sends the panorama as a picture. */
@RunWith(RobolectricTestRunner.class)
public class ChatPanoramaTest {
    @Rule
    public Servers servers = new Servers();

    @Test
    public void panoramaOfThreePickedPicturesReachesTheOtherSide() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        Robolectric.buildService(IMService.class).create(); // as the main tabs start it
        assertTrue(Servers.waitFor(() -> servers.im.isOnline(Servers.ZHANGWEI)));
        try (VoicePeer li = new VoicePeer(servers.im, Servers.LINA, "李娜")) {
            // a one-to-one chat, opened as the 消息 tab opens it (ChatMoreJobsTest)
            ChatingMessageActivity chat = Servers.open(ChatingMessageActivity.class,
                    new Intent(Servers.context(), ChatingMessageActivity.class).putExtra("title", "李娜").putExtra("users", Servers.LINA + ":李娜"));
            File[] pictures = OpenCvHelperTest.writePictures(new File(chat.getCacheDir(), "camera"));

            chat.findViewById(R.id.imgPhotoSitch).performClick();
            Intent gallery = shadowOf(chat).getNextStartedActivity();
            assertEquals(PhotoSelectActivity.class.getName(), gallery.getComponent().getClassName());
            PhotoSelectActivity select = Servers.open(PhotoSelectActivity.class, gallery);
            Intent picker = shadowOf(select).getNextStartedActivityForResult().intent;
            ClipData picked = ClipData.newRawUri("", Uri.fromFile(pictures[0]));
            picked.addItem(new ClipData.Item(Uri.fromFile(pictures[1])));
            picked.addItem(new ClipData.Item(Uri.fromFile(pictures[2])));
            Intent result = new Intent();
            result.setClipData(picked);
            shadowOf(select).receiveResult(picker, Activity.RESULT_OK, result);

            Intent shown = shadowOf(chat).getNextStartedActivity();
            assertEquals(DisplayImageActivity.class.getName(), shown.getComponent().getClassName());
            DisplayImageActivity display = Servers.open(DisplayImageActivity.class, shown);
            shadowOf(display).clickMenuItem(R.id.menu_ok);

            Message picture = li.await(MsgType.IMAGE_CHAT, m -> true);
            assertEquals(Servers.ZHANGWEI, picture.getUserId());
            String url = li.dec(picture);
            BufferedImage pano = ImageIO.read(new ByteArrayInputStream(servers.data.stored.get(url.substring(url.lastIndexOf('/') + 1))));
            assertTrue(pano.getWidth() + "x" + pano.getHeight(), pano.getWidth() > 1000 && pano.getHeight() > 300); // wider than two pictures make
        }
    }
}
