/*
 * Drives a one-to-one video call screen on top of a LogicMainYF exchange unit. onCreate builds and
 * configures the unit and binds the local camera preview. The options menu then logs in on a
 * worker thread, places or ends a call, and requests a remote snapshot. Events from the unit
 * arrive in LogicEventCallback, which records the current peer and a tip text in shared fields and
 * posts UI changes through runOnUiThread, including the incoming-call dialog. onOpenPreview and
 * onClosePreview pair the video and audio streams for that peer, and onDestroy dismisses any
 * dialog before logging out and releasing the unit.
 */
package com.dalvonix.commandlink.meeting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.io.File;

import sw.vc3term.logic.LogicDef;
import sw.vc3term.logic.LogicMainYF;

public class MeetingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title prefix; the login status text is appended after it in parentheses.
     */
    private static final String sTitle = "视频终端测试程序";
    /**
     * Default server address; onCreate overwrites it with the configured meeting server before any
     * login can read it. Being static, the value outlives a single instance of the activity.
     */
    private static String sMcuIP = "10.16.6.158";

    /**
     * Own and peer ids are read from the two edit fields when login is chosen; both stay empty
     * until then, so a call placed before login targets an empty id.
     */
    private String sMyID = "";
    private String sPeerID = "";

    /// 定义交换单元
    private LogicMainYF swSDK = null;
    /**
     * Single listener instance handed to the unit's config in onCreate.
     */
    private LogicEventCallback eventCallback = null;
    /**
     * Result of the last login, written on the worker thread and read on the UI thread; zero is
     * shown as logged in, any other value as not logged in.
     */
    private int nLoginResult = 0;
    /**
     * Peer of the current or last call: set when calling out and on an unexpired incoming request,
     * cleared on an expired one; close, snapshot, answer and both preview helpers all target this
     * name.
     */
    private String sCurCallPeerName = "";
    /**
     * Tip text shared between the event callback and the Runnables it posts; each Runnable reads
     * the field when it runs, not when it was posted.
     */
    private String sTips = "";

    /**
     * Incoming-call dialog, kept so that a timeout, a peer hang-up or onDestroy can dismiss it.
     */
    private AlertDialog InCallDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);

        // Binding must follow setContentView so the annotated fields at the end of the class
        // resolve against this layout; unbinder and initToolbar come from BaseActivity.
        unbinder = ButterKnife.bind(this);

        initToolbar(toolbar, tvTitle, "视频会议");

        // Replaces the static default, so every login from this screen goes to the configured
        // server.
        sMcuIP = ConfigUtils.getMeetingServerUrl(this);

        // Makes sure the Android folder on external storage exists before the unit is initialized;
        // mkdir creates only that one level.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Android");
        if (!dir.exists() && !dir.isDirectory())
            dir.mkdir();

        // Prevents a second unit; configuration and the preview surface are applied only when init
        // returns true.
        if (swSDK == null) {
            swSDK = new LogicMainYF();

            eventCallback = new LogicEventCallback();

            if (swSDK.init(getApplicationContext())) {
                LogicDef.IConfig config = swSDK.config();
                config.setEventCallback(eventCallback);
                config.setAudioEncType(LogicDef.AudioCodecType.OPUS);
                config.setVideoEncType(LogicDef.VideoCodecType.H264_HIGH);
                // Encoder settings: 512 bandwidth, smooth-send factor 2.0 and FEC level 5, in the
                // units the unit's config interface defines.
                config.setVideoEncBandwidth(512);
                config.setVideoSmoothSend(2.0f);
                config.setVideoFEC(5);
                // The camera is chosen through config.getCameraId(BACK) rather than a raw id, and
                // capture is 640x480 at 512 bandwidth.
                config.setVideoCapDev(config.getCameraId(LogicDef.CameraType.BACK));
                config.setVideoSize(640, 480);
                config.setVideoCapFlipUV(true);
                config.setAudioOutDev(LogicDef.AudioOutDev.SPEAKER);

                // surface_1 shows the local camera; surface_2 is kept for the remote peer in
                // onOpenPreview.
                View v = findViewById(R.id.surface_1);
                swSDK.preview().setCameraPreviewSurface((SurfaceView) v);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_meeting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the login branch returns true directly; call, close and capture act and then fall
        // through to the superclass result.
        int id = item.getItemId();
        if (id == R.id.menu_login) {
            EditText ev1 = findViewById(R.id.edit_my_id);
            EditText ev2 = findViewById(R.id.edit_peer_id);

            sMyID = ev1.getText().toString();
            sPeerID = ev2.getText().toString();

            // The fields are locked once their values are taken, so the ids used for login and
            // later calls can't change on this screen.
            ev1.setEnabled(false);
            ev2.setEnabled(false);

            // login is called on a new thread so the UI thread does not wait on the server; the
            // title is then updated back on the UI thread from nLoginResult.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    nLoginResult = swSDK.login(sMcuIP, sMyID);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView tv = findViewById(R.id.text_title);
                            tv.setText(String.format("%s(%s)", sTitle, nLoginResult == 0 ? "已登录" : "未登录"));
                        }
                    });
                }
            }).start();

            return true;
        }
        else if (id == R.id.menu_call) {
            // Remembered so that close, snapshot and the response handler's preview all act on
            // this peer.
            sCurCallPeerName = sPeerID;
            swSDK.modeFree().startTalk(sPeerID);

            TextView tv = findViewById(R.id.text_tips);
            tv.setText(String.format("正在呼叫 [%s] ...", sPeerID));
        }
        else if (id == R.id.menu_close) {

            // stopTalk returns the talk time that the tip reports in seconds; the peer's streams
            // are closed right after.
            int talkTime = swSDK.modeFree().stopTalk(sCurCallPeerName);

            onClosePreview(sCurCallPeerName); //关闭视频
            sTips = String.format("结束视频通话, 通话时长: %d(秒)", talkTime);

            TextView tv = findViewById(R.id.text_tips);
            tv.setText(sTips);
        }
        else if (id == R.id.menu_capture) {
            // The result comes back later as EL_REMOTE_SNAPSHOT_RESULT and is shown by the
            // callback.
            swSDK.preview().remoteSnapshot(sCurCallPeerName, "");

            TextView tv = findViewById(R.id.text_tips);
            tv.setText("发出了一个抓拍命令, 正在等待回传...");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the window; the
        // unit is then logged out, released and dropped.
        if (InCallDlg != null) {
            InCallDlg.dismiss();
            InCallDlg = null;
        }
        super.onDestroy();
        if (swSDK != null) {
            swSDK.logout();
            swSDK.release();
            swSDK = null;
        }
    }

    /**
     * Video is drawn on surface_2 while audio starts with no surface; both pass 0 as the last
     * argument.
     */
    void onOpenPreview(String peername) {
        View v = findViewById(R.id.surface_2);
        swSDK.preview().startPreview(peername, LogicDef.MediaType.VIDEO, (SurfaceView) v, 0);
        swSDK.preview().startPreview(peername, LogicDef.MediaType.AUDIO, null, 0);
    }

    /**
     * Stops both streams for the peer, mirroring onOpenPreview.
     */
    void onClosePreview(String peername) {
        swSDK.preview().stopPreview(peername, LogicDef.MediaType.VIDEO);
        swSDK.preview().stopPreview(peername, LogicDef.MediaType.AUDIO);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Receives every unit event and prints its code; each handled branch changes views only
     * through runOnUiThread, and unhandled codes are just printed.
     */
    class LogicEventCallback implements LogicDef.ILogicEventCallback {

        @Override
        public void onLogicEvent(int iEventCode, LogicDef.EventInfo objEventInfo) {
            System.out.println("eventCode=" + iEventCode);

            // remote snapshot result
            if (iEventCode == LogicDef.EventCode.EL_REMOTE_SNAPSHOT_RESULT) {
                // Each branch casts objEventInfo to the info type that belongs to its event code.
                LogicDef.EventInfoSnapshotResult e = (LogicDef.EventInfoSnapshotResult) objEventInfo;
                sTips = String.format("远程抓拍%s, 文件位于: %s", (e.success ? "成功" : "失败"), e.filename);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = findViewById(R.id.text_tips);
                        tv.setText(sTips);
                    }
                });
            }
            // incoming call request
            else if (iEventCode == LogicDef.EventCode.ER_START_TALK_REQ) {
                LogicDef.EventInfoReqMsg e = (LogicDef.EventInfoReqMsg) objEventInfo;

                // An expired request means the call timed out: the peer is cleared and any open
                // dialog dismissed instead of showing a new one.
                if (!e.bExpire) {
                    sCurCallPeerName = e.msgFrom;

                    sTips = String.format("[%s] 请求与您建立视频通话, 是否接听?", e.msgFrom);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView tv = findViewById(R.id.text_tips);
                            tv.setText(sTips);

                            // Accepting answers the call and opens video and audio previews, while
                            // refusing only answers false; both read sCurCallPeerName at click
                            // time.
                            InCallDlg = new AlertDialog.Builder(MeetingActivity.this).setTitle("In Call")
                                    .setMessage(sTips)
                                    .setPositiveButton("接听", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            swSDK.modeFree().answerTalk(sCurCallPeerName, true);
                                            onOpenPreview(sCurCallPeerName);

                                            TextView tv = findViewById(R.id.text_tips);
                                            tv.setText("视频通话已建立");
                                        }
                                    })
                                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            swSDK.modeFree().answerTalk(sCurCallPeerName, false);

                                            TextView tv = findViewById(R.id.text_tips);
                                            tv.setText("拒绝了视频通话");
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {
                    sCurCallPeerName = "";

                    sTips = "呼叫超时";
                    // Like the other branches, the view is updated only through runOnUiThread.

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView tv = findViewById(R.id.text_tips);
                            tv.setText(sTips);

                            if (InCallDlg != null) {
                                InCallDlg.dismiss();
                                InCallDlg = null;
                            }
                        }
                    });

                }
            // response to an outgoing call
            } else if (iEventCode == LogicDef.EventCode.ER_START_TALK_RESP) {
                LogicDef.EventInfoRespMsg e = (LogicDef.EventInfoRespMsg) objEventInfo;

                // OK opens the previews for the called peer; REJECT and TIMEOUT set a failure tip;
                // any other code leaves sTips unchanged, so the previous tip is shown again.
                if (e.respCode == LogicDef.MsgRespCode.OK) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onOpenPreview(sCurCallPeerName); //打开视频
                        }
                    });

                    sTips = "视频通话已建立";
                } else if (e.respCode == LogicDef.MsgRespCode.REJECT || e.respCode == LogicDef.MsgRespCode.TIMEOUT) {
                    sTips = "对方不方便接听, 视频通话建立失败";
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = findViewById(R.id.text_tips);
                        tv.setText(sTips);
                    }
                });
            // peer ended the call
            } else if (iEventCode == LogicDef.EventCode.ER_STOP_TALK_REQ) {
                LogicDef.EventInfoReqMsg e = (LogicDef.EventInfoReqMsg) objEventInfo;

                // iMsg carries the talk time, shown in seconds in the tip.
                sTips = String.format("[%s] 结束了视频通话, 通话时长: %d(秒)", e.msgFrom, e.iMsg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = findViewById(R.id.text_tips);
                        tv.setText(sTips);

                        // Streams are closed for the stored current peer name.
                        onClosePreview(sCurCallPeerName); //关闭视频

                        if (InCallDlg != null) {
                            InCallDlg.dismiss();
                            InCallDlg = null;
                        }
                    }
                });
            }
        }

    }

    /**
     * Filled by MeetingActivity_ViewBinding and nulled by its unbind; the methods above still look
     * views up with findViewById.
     */
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_title)
    TextView textTitle;
    @BindView(R.id.text_tips)
    TextView textTips;
    @BindView(R.id.surface_1)
    SurfaceView surface1;
    @BindView(R.id.surface_2)
    SurfaceView surface2;
    @BindView(R.id.edit_my_id)
    EditText editMyId;
    @BindView(R.id.edit_peer_id)
    EditText editPeerId;
}
