package com.dalvonix.commandlink.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.board.view.NoticeShowPicActivity;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.dataserver.DataServer;

/** Work circle: the feed, one person's posts, posting with pictures, likes and comments. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    @Rule
    public Servers servers = new Servers();

    /** The stand-in's feed as the given user's app reads it. */
    String feedOf(String uuid) {
        try (InputStream in = new URL(servers.data.baseUrl() + "v1/circle/getallcircle?uuid=" + uuid + "&start=0").openStream()) {
            return new com.google.gson.JsonParser().parse(new InputStreamReader(in, "UTF-8")).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The row as the list shows it (laid out in the window: ButterKnife's click listeners re-arm
     * only on attached views).
     */
    static View row(CircleActivity feed, int position) {
        android.widget.ListView list = feed.lvView;
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, exactly), View.MeasureSpec.makeMeasureSpec(6000, exactly));
        list.layout(0, 0, 720, 6000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedWithPictureLikesCommentsAndOnePersonsPosts() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        CircleActivity feed = Servers.open(CircleActivity.class, new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class));
        assertEquals("工作圈", feed.tvTitle.getText().toString());
        // wangqiang's post is for lina only
        assertTrue(Servers.waitFor(() -> feed.lstData.size() == 1));
        View post = row(feed, 0);
        assertEquals("李娜", text(post, R.id.tvFriendName));
        assertEquals("今天的防汛演练顺利完成，大家辛苦了！", text(post, R.id.tvFriendCircleContent));
        assertEquals("王强", text(post, R.id.likePanel_tvlikes));
        ViewGroup comments = post.findViewById(R.id.lvComment);
        assertEquals(View.VISIBLE, comments.getVisibility());
        View comment = ((android.widget.ListView) comments).getAdapter().getView(0, null, comments);
        assertEquals("王强", text(comment, R.id.tvCommentUser));
        assertEquals("配合得很好。", text(comment, R.id.tvCommentContent));

        ViewGroup grid = post.findViewById(R.id.ngiv_images);
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        Intent toPic = shadowOf(feed).getNextStartedActivity();
        assertEquals(NoticeShowPicActivity.class.getName(), toPic.getComponent().getClassName());
        assertTrue(toPic.getStringExtra("picturePath").startsWith(servers.data.baseUrl() + "files/"));

        post.findViewById(R.id.ivFriendImage).performClick();
        Intent toPerson = shadowOf(feed).getNextStartedActivity();
        assertEquals(Servers.LINA, toPerson.getStringExtra("userID"));
        assertFalse(toPerson.getBooleanExtra("isShowSendBtn", true));
        CircleActivity person = Servers.open(CircleActivity.class, toPerson);
        assertEquals("李娜", person.tvTitle.getText().toString());
        assertTrue(Servers.waitFor(() -> person.lstData.size() == 1));
        assertEquals("李娜", text(row(person, 0), R.id.tvFriendName));
        assertTrue(feed.toolbar.getMenu().findItem(R.id.menu_ok) != null);
        assertTrue(person.toolbar.getMenu().findItem(R.id.menu_ok) == null);
    }

    @Test
    public void postsWithPictureForOnePersonThenLikesAndComments() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        ActivityController<CircleActivity> feedCtl = Robolectric.buildActivity(CircleActivity.class).setup();
        CircleActivity feed = feedCtl.get();
        assertTrue(Servers.waitFor(() -> feed.lstData.size() == 1));

        shadowOf(feed).clickMenuItem(R.id.menu_ok);
        ReleaseActivity release = Servers.open(ReleaseActivity.class, shadowOf(feed).getNextStartedActivity());
        release.tvContent.setText("消防演练现场照片");
        release.whovisible.performClick();
        Intent picker = shadowOf(release).getNextStartedActivity();
        assertEquals(DeptUsersMainActivity.class.getName(), picker.getComponent().getClassName());
        OrgManager li = new OrgManager();
        li.setUuid(Servers.LINA);
        li.setName("李娜");
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selUsers", new ArrayList<>(List.of(li))));
        assertEquals("李娜", release.tvSelect.getText().toString());

        // the add tile → GalleryFinal's picker → the system chooser returns one picture
        release.ivNgridLayout.getChildAt(0).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, gallery).setup().get();
        Intent chooser = shadowOf(select).getNextStartedActivity();
        File png = new File(release.getCacheDir(), "scene.png");
        try (InputStream in = DataServer.class.getResourceAsStream("seed-picture.png")) {
            Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(select).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(Servers.waitFor(() -> release.ivNgridLayout.getSelFiles().size() == 1));
        assertEquals(2, release.ivNgridLayout.getChildCount());

        shadowOf(release).clickMenuItem(R.id.menu_ok);
        assertTrue(Servers.waitFor(release::isFinishing));
        assertTrue(feedOf(Servers.LINA).contains("消防演练现场照片"));
        assertFalse(feedOf(Servers.WANGQIANG).contains("消防演练现场照片"));
        assertTrue(feedOf(Servers.ZHANGWEI).contains("/files/"));

        feedCtl.pause().stop().restart().start().resume();
        assertTrue(Servers.waitFor(() -> feed.lstData.size() == 2));
        assertEquals("消防演练现场照片", feed.lstData.get(0).getContent());
        assertEquals(1, feed.lstData.get(0).getImages().size());

        View post = row(feed, 1);
        post.findViewById(R.id.ivLike).performClick();
        assertTrue(Servers.waitFor(() -> feed.lstData.get(1).isUserLiked(Servers.ZHANGWEI)));
        assertEquals("王强，张伟", text(post, R.id.likePanel_tvlikes));
        assertTrue(feedOf(Servers.ZHANGWEI).contains("\"userID\":\"" + Servers.ZHANGWEI + "\",\"username\":\"张伟\""));
        post.findViewById(R.id.ivLike).performClick();
        assertEquals("已经赞过", ShadowToast.getTextOfLatestToast());

        shadowOf(android.os.Looper.getMainLooper()).idle();
        post.findViewById(R.id.ivComment).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("照片很清楚");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Servers.waitFor(() -> feed.lstData.get(1).getComments().size() == 2));
        assertTrue(feedOf(Servers.ZHANGWEI).contains("\"comment\":\"照片很清楚\""));
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }
}
