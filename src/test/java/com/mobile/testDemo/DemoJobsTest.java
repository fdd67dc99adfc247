package com.mobile.testDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvonix.commandlink.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * The three player demo jobs, each started from DemosActivity, against the player stand-in
 * (stubs/mobile-player), which connects nowhere.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DemoJobsTest {

    @Test
    public void liveView() throws Exception {
        LivePlayerActivity live = open(LivePlayerActivity.class, R.dimen.abc_dialog_padding_material);
        pickCamera(live, top.zibin.luban.R.dimen.abc_dialog_fixed_width_major, R.dimen.abc_config_prefDialogWidth);
        surfaceCreated(live, top.zibin.luban.R.dimen.abc_dialog_fixed_height_major);
        final SwitchButton play = live.findViewById(com.yalantis.ucrop.R.dimen.abc_dialog_list_padding_bottom_no_buttons);
        waitFor(() -> play.isSelected());

        click(live, com.yalantis.ucrop.R.dimen.abc_dialog_list_padding_top_no_title);
        assertTrue(hasFile(FilePathUtil.getPictureDirPath(), "mlh", ".jpg"));
        click(live, top.zibin.luban.R.dimen.abc_dialog_min_width_major);
        assertTrue(hasFile(FilePathUtil.getVideoDirPath(), "mlhRecord", ".mp4"));
        click(live, top.zibin.luban.R.dimen.abc_dialog_min_width_major);

        View audio = live.findViewById(top.zibin.luban.R.dimen.abc_dialog_min_width_minor);
        audio.performClick();
        assertTrue(audio.isSelected());
        audio.performClick();
        assertFalse(audio.isSelected());

        play.performClick();
        waitFor(() -> !play.isSelected() && play.isEnabled());
        assertEquals(View.VISIBLE, live.findViewById(top.zibin.luban.R.dimen.abc_dialog_fixed_width_major).getVisibility());
    }

    @Test
    public void playback() throws Exception {
        VodPlayerActivity vod = open(VodPlayerActivity.class, R.dimen.abc_dialog_padding_top_material);
        pickCamera(vod, R.id.addCamera_btn, R.dimen.abc_control_inset_material);
        assertEquals("00:10:00", text(vod, R.id.endTime_txt));
        surfaceCreated(vod, R.id.local_surf);
        final SwitchButton play = vod.findViewById(R.id.play_btn);
        waitFor(() -> play.isSelected());

        play.performClick();                       // pause
        waitFor(() -> !play.isSelected());
        play.performClick();                       // resume
        waitFor(() -> play.isSelected());
        click(vod, R.id.fastPlay_btn);
        click(vod, R.id.slowPlay_btn);
        click(vod, R.id.capture_btn);
        assertTrue(hasFile(FilePathUtil.getPictureDirPath(), "mlh", ".jpg"));
        click(vod, R.id.record_btn);
        assertTrue(hasFile(FilePathUtil.getVideoDirPath(), "mlhRecord", ".mp4"));
        click(vod, R.id.audio_btn);
        assertTrue(vod.findViewById(R.id.audio_btn).isSelected());

        // seek to the last second of the window; the played time counts on from there
        SeekBar bar = vod.findViewById(R.id.localTime_sb);
        vod.onStartTrackingTouch(bar);
        bar.setProgress(599);
        vod.onStopTrackingTouch(bar);
        assertFalse(vod.findViewById(R.id.audio_btn).isSelected());
        final View waiting = vod.findViewById(R.id.waittingStart_pb);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        waitFor(() -> waiting.getVisibility() == View.INVISIBLE);   // started again from the new point
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("00:09:59", text(vod, R.id.localTime_txt));

        // the end-of-playback message stops the player and resets the screen
        waitFor(() -> !play.isSelected() && text(vod, R.id.localTime_txt).equals("00:00:00"));
        assertEquals(View.VISIBLE, vod.findViewById(R.id.addCamera_btn).getVisibility());
    }

    @Test
    public void localFile() throws Exception {
        final FilePlayerActivity file = open(FilePlayerActivity.class, R.dimen.abc_dialog_title_divider_material);
        final View start = file.findViewById(R.id.playback_start_playback_btn);
        final View pause = file.findViewById(R.id.playback_pause_btn);
        start.performClick();
        assertEquals("00:01:00", text(file, R.id.playback_total_playback_time));  // length of a missing file
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(View.INVISIBLE, start.getVisibility());
        click(file, R.id.abc_alert_dialog_button_bar_height);         // fast
        click(file, R.id.abc_action_bar_subtitle_top_margin_material); // slow
        click(file, R.id.abc_button_inset_vertical_material);         // audio
        click(file, R.id.abc_action_bar_stacked_tab_max_width);       // capture
        assertTrue(hasFile(FilePathUtil.getPictureDirPath(), "", "007.jpg"));
        assertTrue(ShadowToast.showedToast(file.getString(R.bool.abc_allow_stacked_button_bar)));

        SeekBar bar = file.findViewById(R.id.playback_playback_seekbar);
        file.onStartTrackingTouch(bar);
        bar.setProgress(30);
        file.onStopTrackingTouch(bar);
        waitFor(() -> text(file, R.id.playback_present_play_time).startsWith("00:00:3"));

        click(file, R.id.abc_action_button_min_width_material);       // stop
        assertEquals("00:00:00", text(file, R.id.playback_total_playback_time));
        assertEquals(View.VISIBLE, start.getVisibility());

        // played again to the end: the end message stops it
        start.performClick();
        file.onStartTrackingTouch(bar);
        bar.setProgress(59);
        file.onStopTrackingTouch(bar);
        waitFor(() -> start.getVisibility() == View.VISIBLE
                && text(file, R.id.playback_total_playback_time).equals("00:00:00"));
    }

    /** The recorder files source logs in to the recorder, lists the day's files and hands on its stream. */
    @Test
    public void dvrRecordSearch() throws Exception {
        VodPlayerActivity vod = open(VodPlayerActivity.class, R.dimen.abc_dialog_padding_top_material);
        Intent picked = pickCamera(vod, R.id.addCamera_btn, R.dimen.abc_control_padding_material);
        assertTrue(picked.getStringExtra("CameraInfo"), picked.getStringExtra("CameraInfo")
                .matches("hik://10\\.20\\.53\\.67:8000/vodbytime/userid\\.mp4\\?userid=\\d+&channelNo=36&streamType=1&.*"));
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CameraListActivity")) {
            log.append(item.msg).append('\n');
        }
        // the whole day of channel 36, in the recorder's 4-hour files
        assertTrue(log.toString(), log.toString().contains("loginDevice5 file sFileNamech36_20141104200000")
                && !log.toString().contains("loginDevice6 "));
    }

    /** The raw stream demo (not on the demos menu): start, locate, stop, with the packet count shown. */
    @Test
    public void netSdkPlayback() throws Exception {
        PNetSDKActivity net = Robolectric.buildActivity(PNetSDKActivity.class).setup().get();
        final TextView info = net.findViewById(top.zibin.luban.R.dimen.abc_action_bar_content_inset_material);
        click(net, top.zibin.luban.R.dimen.abc_action_bar_content_inset_with_nav);       // start
        waitFor(() -> packets(info) > 3);
        click(net, top.zibin.luban.R.dimen.abc_disabled_alpha_material_dark);            // locate
        final long located = packets(info);
        waitFor(() -> packets(info) > located + 3);
        click(net, top.zibin.luban.R.dimen.abc_action_bar_default_height_material);      // stop
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        long stopped = packets(info);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, packets(info));
        assertFalse(Robolectric.buildActivity(DNetSDKActivity.class).setup().get().isFinishing());
    }

    private static long packets(TextView info) {
        String[] lines = info.getText().toString().split("\n");
        return lines.length < 4 ? 0 : Long.parseLong(lines[1]);
    }

    private static <T extends Activity> T open(Class<T> screen, int demoButton) {
        DemosActivity demos = Robolectric.buildActivity(DemosActivity.class).setup().get();
        demos.findViewById(demoButton).performClick();
        Intent intent = shadowOf(demos).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** "+" opens the camera list; its source button hands the choice back to the player. */
    private static Intent pickCamera(Activity player, int addButton, int sourceButton) {
        click(player, addButton);
        ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, pick.intent).setup().get();
        list.findViewById(sourceButton).performClick();
        assertTrue(list.isFinishing());
        shadowOf(player).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return shadowOf(list).getResultIntent();
    }

    /** The surface coming (back) into being, as after the camera list closes. */
    private static void surfaceCreated(Activity player, int surfaceId) {
        SurfaceView view = player.findViewById(surfaceId);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean hasFile(File dir, String prefix, String suffix) {
        String[] names = dir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.startsWith(prefix) && name.endsWith(suffix) && new File(dir, name).length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Runs the UI thread's messages (posted by the screens' and the player's threads) until cond holds. */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
