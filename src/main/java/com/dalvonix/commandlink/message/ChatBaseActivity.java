package com.dalvonix.commandlink.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.IMBaseEvent;
import com.dalvonix.commandlink.message.event.IMMessageSendEvent;
import com.dalvonix.commandlink.message.event.IMMessageSendResultEvent;
import com.dalvonix.commandlink.message.event.IMQuerySecretSessionContentEvent;
import com.dalvonix.commandlink.message.event.IMQuerySessionContentEvent;
import com.dalvonix.commandlink.message.event.IMSendImageFileEvent;
import com.dalvonix.commandlink.message.event.IMSessionContentResultEvent;
import com.dalvonix.commandlink.message.event.IMUpdateContentStatusEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.message.voice.VoiceTalkActivity;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.FileService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.SmileUtils;
import com.lanralix.lpimage.OpenCvHelper;
import com.lanralix.msg.client.SmsContentComparator;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the chat screens share (ChatingMessageActivity and the meeting room, VMeetingActivity): one IM
 * conversation (sessionId, -1 until the server gives one; transType; the receivers) and its
 * messages in lstData, shown by the ListView lvView. Text goes out as IM 6 (91 in a secret chat), a
 * picture as IM 7 (102 in a secret chat), a voice note held on the press-to-speak button (shown in
 * view_talk / recording_hint) as IM 8, a video as IM 26, each with the members as receivers;
 * pictures, voice notes and videos are uploaded through FileService first and sent as the URL it
 * answers. History is asked for with IM 16 (IM 94 in a secret chat). Voice talk calls the peer, or
 * in a group the members.
 * <p>
 * EventBusIndex looks a screen's subscribers up on the screen's own class, so each screen declares
 * processSendResult, processGetSessionMsgs, processReceiveMsg(SmsContent) and processSendImageFile
 * and hands on to these.
 */
public abstract class ChatBaseActivity extends BaseActivity {
    private static final int REQUEST_PHOTO = 2001;
    private static final int REQUEST_CAMERA = 2002;
    private static final int REQUEST_VIDEO = 2003;
    private static final int REQUEST_PANO = 2004;

    protected int sessionId = -1;
    protected int transType = 0;
    protected boolean isSecret = false;
    /**
     * Members other than the current user, each "uuid:name", as IMBaseEvent sends receivers.
     */
    protected List<String> recvUsers = new ArrayList<String>();

    protected List<SmsContent> lstData = new ArrayList<SmsContent>();
    /** The conversation's title (a voice call shows it as the one called). */
    protected String title = "";

    /** The voice note being recorded while the press-to-speak button is held. */
    MediaRecorder recorder;
    File voiceFile;
    long voiceStart;

    /**
     * "uuid:name;uuid:name;" → receivers, without the current user.
     */
    protected void parseUsers(String users) {
        recvUsers.clear();
        if (TextUtils.isEmpty(users)) return;
        String self = getCurrUserId();
        for (String u : users.split(";")) {
            if (TextUtils.isEmpty(u)) continue;
            String uuid = u.contains(":") ? u.substring(0, u.indexOf(':')) : u;
            if (uuid.equalsIgnoreCase(self)) continue;
            recvUsers.add(u.contains(":") ? u : u + ":");
        }
    }

    private String getFirstRecvUUID() {
        if (recvUsers.size() == 0) return "";
        String u = recvUsers.get(0);
        return u.substring(0, u.indexOf(':'));
    }

    /** A voice call's destUUID: the peer of a one-to-one chat, else the group chat's session id. */
    String voiceDest() {
        return transType == 0 ? getFirstRecvUUID() : String.valueOf(sessionId);
    }

    /**
     * Asks the server for this session's messages; false for a session not created yet, which has none.
     */
    protected boolean querySessionMsgs() {
        if (sessionId < 0) return false;
        IMBaseEvent event = isSecret ? new IMQuerySecretSessionContentEvent() : new IMQuerySessionContentEvent();
        event.setSendUserid(getCurrUserId());
        event.setSessionId(sessionId);
        event.setTransType(transType);
        EventBus.getDefault().post(event);
        return true;
    }

    /**
     * Sends the typed text of et_sendmessage as IM 6 and shows it at once; the server's result gives it its id.
     */
    public void doSend() {
        EditText edit = (EditText) findViewById(R.id.et_sendmessage);
        String text = edit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) return;
        // 密聊用91
        sendMsg(isSecret ? 91 : 6, text);
        edit.setText("");
    }

    protected void sendMsg(int msgType, String message) {
        sendMsg(msgType, message, 0);
    }

    private void sendMsg(int msgType, String message, int msgLength) {
        if (recvUsers.size() == 0 && sessionId < 0) {
            showToast("没有接收人");
            return;
        }
        IMMessageSendEvent event = new IMMessageSendEvent();
        event.setMsgType(msgType);
        event.setMessage(message);
        event.setSendUserid(getCurrUserId());
        event.setSendUserName(ConfigUtils.getUsername(this));
        event.setSessionId(sessionId);
        event.setTransType(transType);
        event.setRecvUserid(new ArrayList<String>(recvUsers));
        event.setMsgLength(msgLength);
        EventBus.getDefault().post(event);

        SmsContent content = new SmsContent();
        content.setId(-1);
        content.setSmsType(String.valueOf(msgType));
        content.setSenderId(getCurrUserId());
        content.setSendName(ConfigUtils.getUsername(this));
        content.setSendContent(message);
        content.setSmsSessionId(sessionId);
        content.setSmsState("0");
        content.setTranstype(transType);
        content.setMsgLength(msgLength);
        content.setSendDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        lstData.add(content);
        notifyList();
    }

    /**
     * What a row shows of a message: a label for a voice note, file, video or secret message, the
     * text with its smileys otherwise (a picture shows as an image).
     */
    protected CharSequence rowText(SmsContent item) {
        String type = item.getSmsType() == null ? "6" : item.getSmsType();
        CharSequence text = item.getSendContent() == null ? "" : item.getSendContent();
        if ("8".equals(type)) text = "[语音]";
        else if ("9".equals(type)) text = "[文件] " + (item.getFilename() == null ? "" : item.getFilename());
        else if ("26".equals(type)) text = "[视频]";
        else if ("91".equals(type)) text = "[密聊消息] 点击查看";
        else if ("102".equals(type)) text = "[密聊图片] 点击查看";
        else if (!"7".equals(type)) text = SmileUtils.getSmiledText(this, text);
        return text;
    }

    /**
     * Uploads a picked or recorded file (a file: or content: URI) through FileService, then sends
     * the URL the server answers with as a message of the given type.
     */
    private void uploadAndSend(final int msgType, String uri, final int msgLength) {
        try {
            Uri u = Uri.parse(uri);
            InputStream in = getContentResolver().openInputStream(u);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            String name = u.getLastPathSegment() == null ? "file" : u.getLastPathSegment();
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", name,
                    RequestBody.create(MediaType.parse("application/octet-stream"), bytes.toByteArray()));
            RequestBody fileName = RequestBody.create(MediaType.parse("text/plain"), name);
            FileService fileService = (FileService) NetUtils.getNetService("FileService");
            Call<ComResult> call = msgType == 8 ? fileService.uploadVoice(fileName, part)
                    : msgType == 26 ? fileService.uploadVideo(fileName, part) : fileService.uploadImage(fileName, part);
            call.enqueue(new Callback<ComResult>() {
                @Override
                public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                    ComResult result = response.body();
                    if (result != null && "0".equals(result.getCode())) {
                        sendMsg(msgType, result.getMessage(), msgLength);
                    } else {
                        showToast("上传文件失败");
                    }
                }

                @Override
                public void onFailure(Call<ComResult> call, Throwable t) {
                    showToast("上传文件失败");
                }
            });
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            showToast("上传文件失败");
        }
    }

    /**
     * Holding the button records a voice note; releasing it sends the note, a cancel drops it.
     */
    protected void holdToRecord(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) startRecording();
                else if (event.getAction() == MotionEvent.ACTION_UP) stopRecording(true);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) stopRecording(false);
                return true;
            }
        });
    }

    private void startRecording() {
        try {
            voiceFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            voiceStart = SystemClock.elapsedRealtime();
            findViewById(R.id.view_talk).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.recording_hint)).setText("松开手指，发送语音");
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            recorder = null;
            showToast("录音失败");
        }
    }

    /**
     * Releasing the button sends the note (IM 8, its length in seconds); a cancel or a note under
     * one second is dropped.
     */
    private void stopRecording(boolean send) {
        findViewById(R.id.view_talk).setVisibility(View.GONE);
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (Exception e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        int seconds = (int) ((SystemClock.elapsedRealtime() - voiceStart) / 1000);
        if (!send) return;
        if (seconds < 1 || !voiceFile.exists()) {
            showToast("录音时间太短");
            return;
        }
        uploadAndSend(8, Uri.fromFile(voiceFile).toString(), seconds);
    }

    public void openSelPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PHOTO);
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            showToast("没有可用的相机");
        }
    }

    public void showVideoMenu() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, "选择视频"), REQUEST_VIDEO);
    }

    /**
     * Picks overlapping pictures (GalleryFinal), stitches them into one panorama and shows it to
     * send, as a picked photo.
     */
    public void showPhotoPano() {
        GalleryFinal.openGalleryMuti(REQUEST_PANO, null, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> photos) {
                stitchPano(photos);
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        });
    }

    /**
     * OpenCvHelper stitches the pictures 0.jpg, 1.jpg, ... of its folder: the picked ones take
     * those names, in the order picked.
     */
    private void stitchPano(List<PhotoInfo> photos) {
        if (photos.size() < 2) {
            showToast("请选择至少两张有重叠的图片");
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "empapp/sitchimg");
        try {
            dir.mkdirs();
            byte[] buf = new byte[8192];
            for (int i = 0; i < photos.size(); i++) {
                InputStream in = new FileInputStream(photos.get(i).getPhotoPath());
                FileOutputStream out = new FileOutputStream(new File(dir, i + ".jpg"));
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                in.close();
                out.close();
            }
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(dir, "0.jpg").getPath(), size);
            String pano = new OpenCvHelper().sitchImages(size.outWidth, size.outHeight, photos.size());
            openDisplayImage(Uri.fromFile(new File(pano)).toString());
        } catch (Throwable e) { // also no native library (UnsatisfiedLinkError)
            CrashReport.postCatchedException(e);
            showToast("全景拼图暂不可用");
        }
    }

    /**
     * Calls the other user, or in a group chat its members (the call's id is then the session's):
     * VoiceTalkActivity with opentype 0.
     */
    public void openVoiceTalk() {
        if (recvUsers.size() == 0 || (transType != 0 && sessionId < 0)) {
            showToast(transType == 0 ? "只能与单个用户通话" : "发送第一条消息后才能通话");
            return;
        }
        startVoiceTalk(0);
    }

    /** VoiceTalkActivity for this chat's call: opentype 0 calls, 2 returns to the running call. */
    void startVoiceTalk(int openType) {
        Intent intent = new Intent(this, VoiceTalkActivity.class);
        intent.putExtra("sessionid", sessionId);
        intent.putExtra("transtype", transType);
        intent.putExtra("destUUID", voiceDest());
        intent.putExtra("opentype", openType);
        intent.putExtra("firstUserName", title);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        try {
            if (requestCode == REQUEST_PHOTO && data.getData() != null) {
                openDisplayImage(data.getData().toString());
            } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                if (bitmap == null) return;
                File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                openDisplayImage(Uri.fromFile(file).toString());
            } else if (requestCode == REQUEST_VIDEO && data.getData() != null) {
                uploadAndSend(26, data.getData().toString(), 0);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * The picture is shown first; its send menu posts IMSendImageFileEvent back to this screen.
     */
    private void openDisplayImage(String url) {
        Intent intent = new Intent(this, DisplayImageActivity.class);
        intent.putExtra("imgUrl", url);
        intent.putExtra("send", true);
        startActivity(intent);
    }

    protected boolean isThisSession(long sid) {
        return sessionId >= 0 && sid == sessionId;
    }

    private BaseAdapter listAdapter() {
        return (BaseAdapter) ((ListView) findViewById(R.id.lvView)).getAdapter();
    }

    protected void notifyList() {
        listAdapter().notifyDataSetChanged();
        if (lstData.size() > 0) ((ListView) findViewById(R.id.lvView)).setSelection(lstData.size() - 1);
    }

    private void markRead(SmsContent content) {
        if (content.getSenderId() == null || content.getSenderId().equalsIgnoreCase(getCurrUserId())) return;
        IMUpdateContentStatusEvent event = new IMUpdateContentStatusEvent();
        event.setSessionId(content.getSmsSessionId());
        if (content.getId() != null) event.setContentId(content.getId());
        if (content.getSmsid() != null) event.setSmsid(content.getSmsid());
        event.setSendUserid(getCurrUserId());
        EventBus.getDefault().post(event);
        content.setSmsState("1");
    }

    /**
     * The server's answer to a send: a new conversation takes the session id it was given; the
     * oldest pending message of this type gets its content id.
     */
    public void processSendResult(IMMessageSendResultEvent e) {
        if (e.getSendUserid() != null && !e.getSendUserid().equalsIgnoreCase(getCurrUserId())) return;
        if (sessionId < 0 && e.getSessionId() >= 0) {
            sessionId = e.getSessionId();
        }
        if (!isThisSession(e.getSessionId())) return;
        for (SmsContent c : lstData) {
            if (c.getId() != null && c.getId() == -1) {
                c.setId(e.getContentId());
                c.setSmsSessionId(sessionId);
                c.setSmsState("0".equals(e.getCode()) ? "-1" : "2");
                break;
            }
        }
        listAdapter().notifyDataSetChanged();
    }

    public void processGetSessionMsgs(IMSessionContentResultEvent e) {
        List<SmsContent> contents = e.getContents();
        if (contents == null) return;
        List<SmsContent> mine = new ArrayList<SmsContent>();
        for (SmsContent c : contents) {
            if (isThisSession(c.getSmsSessionId())) mine.add(c);
        }
        if (mine.size() == 0 && contents.size() > 0) return;
        lstData.clear();
        lstData.addAll(mine);
        try {
            Collections.sort(lstData, new SmsContentComparator(0));
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
        for (SmsContent c : lstData) {
            if (!"1".equals(c.getSmsState())) markRead(c);
        }
        notifyList();
    }

    public void processReceiveMsg(SmsContent content) {
        if (!isThisSession(content.getSmsSessionId())) return;
        lstData.add(content);
        markRead(content);
        notifyList();
    }

    public void processSendImageFile(IMSendImageFileEvent e) {
        if (!TextUtils.isEmpty(e.getFile())) uploadAndSend(isSecret ? 102 : 7, e.getFile(), 0);
    }
}
