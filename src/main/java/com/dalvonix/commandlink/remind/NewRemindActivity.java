/*
 * Screen for creating a reminder: the user fills in title and content, picks receivers, frequency,
 * date, time and photos, then saves. The form state builds up in one Remind object, a receiver
 * list and a list of compressed image files. Receivers come back from two picker screens through
 * onActivityResult. Photos are compressed one after another before they are shown in the grid.
 * Saving checks the fields, sends everything to RemindService as one multipart request, and on
 * success posts a RemindAddEvent and closes with RESULT_OK.
 */
package com.dalvonix.commandlink.remind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.StringUtils;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.RemindAddEvent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.RemindService;
import com.dalvonix.commandlink.remind.model.Remind;
import com.dalvonix.commandlink.remind.model.RemindFrequencyUtils;
import com.dalvonix.commandlink.ui.components.ninegrid.Image;
import com.dalvonix.commandlink.ui.components.ninegrid.NineGridlayout;
import com.dalvonix.commandlink.users.DeleteUserListActivity;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.FileUtils;
import com.dalvonix.commandlink.utils.StrUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class NewRemindActivity extends BaseActivity {

    /**
     * Only gallery results that carry this request code are taken by mOnHanlderResultCallback.
     */
    private final int REQUEST_CODE_GALLERY = 1001;

    @BindView(R.id.etTitle)
    EditText etTitle;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.tvTarget)
    TextView tvTarget;
    @BindView(R.id.ivRemindTypeClick)
    ImageView ivRemindTypeClick;
    @BindView(R.id.tvRemindType)
    TextView tvRemindType;
    @BindView(R.id.tvRemindFrequency)
    TextView tvRemindFrequency;
    @BindView(R.id.ivRemindFrequencyClick)
    ImageView ivRemindFrequencyClick;
    @BindView(R.id.ivRemindDateClick)
    ImageView ivRemindDateClick;
    @BindView(R.id.tvRemindDate)
    TextView tvRemindDate;
    @BindView(R.id.rlRemindDate)
    RelativeLayout rlRemindDate;
    @BindView(R.id.ivRemindTimeClick)
    ImageView ivRemindTimeClick;
    @BindView(R.id.tvRemindTime)
    TextView tvRemindTime;
    @BindView(R.id.ivAddImage)
    NineGridlayout ivAddImage;
    @BindView(R.id.tvAddImage)
    TextView tvAddImage;
    @BindView(R.id.tvTargetCount)
    TextView tvTargetCount;

    /**
     * Holds the form state: the dialogs set frequency, date and time on it as they are picked, and
     * setRemindValues copies in the text fields just before saving.
     */
    Remind _remind = new Remind();
    /**
     * Looked up by name once, when the activity object is built.
     */
    RemindService remindService = (RemindService) NetUtils.getNetService("RemindService");
    /**
     * Compressed image files in the order their compression finished; the grid and the upload both
     * read this list.
     */
    List<File> _selFiles = new ArrayList<>();
    @BindView(R.id.tvSaveRemind)
    TextView tvSaveRemind;
    @BindView(R.id.tvCancleRemind)
    TextView tvCancleRemind;

    /**
     * Receivers of the reminder. It starts with a nameless entry for the current user, is replaced
     * by the user picker's result, and is trimmed by the delete screen.
     */
    private List<OrgManager> _selUsers = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_new);

        // The binding is stored in the inherited unbinder field.
        unbinder = ButterKnife.bind(this);

        // Any of these extras may be absent, and initRemindInfo leaves a field alone when its
        // value is empty.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String remindfromtype = intent.getStringExtra("remindfromtype");
        initRemindInfo(title,content,remindfromtype);

        // The default receiver is the current user, with a uuid and no name; onActivityResult
        // relies on the missing name to tell this entry apart from a real pick.
        OrgManager item = new OrgManager();
        item.setUuid(ConfigUtils.getUUID(NewRemindActivity.this));
        _selUsers.add(item);


        // These are the same patterns the date and time pickers write, so the defaults and picked
        // values look alike.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        Date defaultDate = new Date(new Date().getTime() + 600000);
        _remind.setReminddate(sdfDate.format(defaultDate));
        // The default date and time are ten minutes from now (600000 ms); at 23:55 it shows 00:05
        // and the date moves to the next day with it.
        _remind.setRemindtime(sdfTime.format(defaultDate));

        tvRemindDate.setText(sdfDate.format(defaultDate));
        tvRemindTime.setText(sdfTime.format(defaultDate));

        //添加图片：首项为添加按钮，其余为已选文件
        ivAddImage.setImagesData(getImageListByFiles());
        ivAddImage.setOnHanlderResultCallback(mOnHanlderResultCallback);
    }

    /**
     * Fills in only the values that are present, so an empty extra never clears text the layout
     * already holds.
     */
    private void initRemindInfo(String title, String content, String remindfromtype){
        if(!StringUtils.isEmpty(title))
            etTitle.setText(title);
        if(!StringUtils.isEmpty(content))
            etContent.setText(content);
        if(!StringUtils.isEmpty(remindfromtype)){
            _remind.setRemindfromtype(remindfromtype);
        }
    }

    /**
     * Must run before the checks in saveRemind, which read the title from _remind rather than from
     * the text field.
     */
    private void setRemindValues(){
        _remind.setTitle(etTitle.getText().toString());
        _remind.setContent(etContent.getText().toString());
        _remind.setSenderID(ConfigUtils.getUUID(NewRemindActivity.this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1111 && data != null) {
            // The whole list is replaced by the picker's selection, which was started from the
            // current _selUsers.
            _selUsers = (List<OrgManager>)data.getSerializableExtra("selUsers");
            // Walks backwards so that removing index i does not shift the entries still to be
            // checked.
            for(int i = _selUsers.size()-1;i>=0;i--){
                OrgManager item = _selUsers.get(i);
                // Drops the nameless current-user placeholder. A current-user entry that has a
                // name was picked on purpose and is kept.
                if(ConfigUtils.getUUID(NewRemindActivity.this).equals(item.getUuid()) && StringUtils.isEmpty(item.getName())){
                    _selUsers.remove(i);
                }
            }
            setReciveUserName();
        }

        if (requestCode == 1112 && data != null) {
            List<OrgManager> users = (List<OrgManager>)data.getSerializableExtra("deleteUsers");
            // For each receiver, checks whether its uuid is in the returned deleteUsers list, and
            // removes it if so; again it walks backwards so removals keep the indexes valid.
            for(int i = _selUsers.size()-1;i>=0;i--){
                OrgManager item = _selUsers.get(i);
                boolean isDelete = false;
                for(OrgManager tmp: users){
                    if(tmp.getUuid().equals(item.getUuid())){
                        isDelete = true;
                        break;
                    }
                }
                if(isDelete == true){
                    _selUsers.remove(i);
                }
            }
            setReciveUserName();
        }

    }

    /**
     * Shows the receiver names joined with a full-width semicolon, plus a count label. When no
     * receiver is left, it adds the current user back and shows the self label, so the id string
     * sent on save is never empty after this runs.
     */
    private void setReciveUserName(){
        if (_selUsers != null && _selUsers.size() > 0) {
            String names = "";
            for(OrgManager item: _selUsers){
                names += item.getName() + "；";
            }
            tvTarget.setText(names);
            tvTargetCount.setText("已选择 " + _selUsers.size() + " 人");
            tvTargetCount.setVisibility(View.VISIBLE);
        } else {
            OrgManager item = new OrgManager();
            item.setUuid(ConfigUtils.getUUID(NewRemindActivity.this));
            _selUsers.add(item);
            tvTarget.setText("自己");
            tvTargetCount.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the uuids with a trailing semicolon; for example, receivers a and b give "a;b;", and
     * an empty or null list gives "".
     */
    private String getReciveIdStr(){
        String receiverIds = "";
        if (_selUsers != null && _selUsers.size() > 0) {
            for(OrgManager item: _selUsers){
                receiverIds += item.getUuid() + ";";
            }
        }
        return receiverIds;
    }

    @OnClick(R.id.tvCancleRemind)
    public void cancle(){
        finish();
    }

    @OnClick(R.id.ivRemindTypeClick)
    public void selectUser() {
        Intent intent = new Intent(NewRemindActivity.this, DeptUsersMainActivity.class);
        intent.putExtra("isMutil", "1");
        intent.putExtra("isShowChatting", false);
        intent.putExtra("isGetNoticeReceiver", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selUsers", (Serializable)_selUsers);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1111);
    }

    @OnClick(R.id.tvTarget)
    public void tvTargetClick() {
        Intent intent = new Intent(NewRemindActivity.this, DeleteUserListActivity.class);
        intent.putExtra("uuids", getReciveIdStr());
        startActivityForResult(intent, 1112);
    }

    @OnClick(R.id.tvRemindFrequency)
    public void selectRemindFrequencyToo(){
        selectRemindFrequency();
    }


    @OnClick(R.id.ivRemindFrequencyClick)
    public void selectRemindFrequency() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择提醒频率");
        // The names fill the dialog rows, and the list's size sets which row indexes are taken.
        final String[] remindFrequencyNames = RemindFrequencyUtils.getRemindFrequencyNames();
        final List remindFrequencys = RemindFrequencyUtils.getRemindFrequencys();
        builder.setItems(remindFrequencyNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only indexes from 0 up to the list size minus one are taken; any other tap
                // leaves the frequency and the label unchanged.
                if(which >=0 && which < remindFrequencys.size()){
                    // The row index is stored as text, so "0" is the one-time choice that
                    // saveRemind checks; for example, row 2 stores "2" and hides the date row.
                    _remind.setRemindfrequency(String.valueOf(which));
                    tvRemindFrequency.setText(remindFrequencyNames[which]);
                    if(which != 0){
                        // The date row is hidden for repeating choices and shown again for one
                        // time only.
                        rlRemindDate.setVisibility(View.GONE);
                    } else {
                        rlRemindDate.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        builder.show();
    }

    @OnClick(R.id.tvRemindDate)
    public void selectRemindDate(){
        Calendar c = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener ondDateSet = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // Only the date fields are set; the time of day left on c does not matter, because
                // only the yyyy-MM-dd form is kept.
                c.set(year, month, dayOfMonth);
                String value = StrUtils.formatDate(c.getTime(), "yyyy-MM-dd");
                _remind.setReminddate(value);
                tvRemindDate.setText(value);
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(NewRemindActivity.this, ondDateSet, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @OnClick(R.id.tvRemindTime)
    public void selectRemindTime(){
        // The picker opens ten minutes from now, matching the default set in onCreate, and it uses
        // a 24-hour clock.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE,10);
        TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                String value = "";
                String hour = String.valueOf(hourOfDay);
                // Pads single digits to two places; for example, hour 7 and minute 5 give "07:05".
                hour  = hourOfDay<=9? "0"+hour:hour;
                String minute = String.valueOf(minuteOfHour);
                minute  = minuteOfHour<=9? "0"+minute:minute;
                value = hour + ":" + minute;
                _remind.setRemindtime(value);
                tvRemindTime.setText(value);
            }
        };
        TimePickerDialog dialog = new TimePickerDialog(NewRemindActivity.this, otsl, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        dialog.show();
    }

    @OnClick(R.id.tvSaveRemind)
    public void saveRemind(){
        setRemindValues();
        if(StringUtils.isEmpty(_remind.getTitle())){
            showToast("提醒标题不能为空");
            return;
        }
        if(_remind.getRemindfrequency().equals("0") && StringUtils.isEmpty(_remind.getReminddate())){
            showToast("当提醒方式为仅一次时，提醒日期不能为空");
            return;
        }
        if(StringUtils.isEmpty(_remind.getRemindtime())){
            showToast("提醒时间不能为空");
            return;
        }

        // Every form value is sent as its own text part next to the file parts; the receiver part
        // is the semicolon-joined uuid string.
        List<MultipartBody.Part> fileParts = filesToMultipartBodyParts(_selFiles);
        RequestBody reqtitle = RequestBody.create(MediaType.parse("multipart/form-data"), _remind.getTitle());
        RequestBody reqcontent = RequestBody.create(MediaType.parse("multipart/form-data"), _remind.getContent());
        RequestBody reqSenderID = RequestBody.create(MediaType.parse("multipart/form-data"), _remind.getSenderID());
        RequestBody reqReceiverID = RequestBody.create(MediaType.parse("multipart/form-data"), getReciveIdStr());
        RequestBody reqRemindfromtype = RequestBody.create(MediaType.parse("multipart/form-data"), _remind.getRemindfromtype());
        RequestBody reqRemindfrequency = RequestBody.create(MediaType.parse("multipart/form-data"), _remind.getRemindfrequency());
        RequestBody reqremindfromid = RequestBody.create(MediaType.parse("multipart/form-data"), _remind.getRemindfromid());
        RequestBody reqremindtime = RequestBody.create(MediaType.parse("multipart/form-data"), _remind.getRemindtime());
        RequestBody reqremindDate = RequestBody.create(MediaType.parse("multipart/form-data"), _remind.getReminddate());
        RequestBody remindtype = RequestBody.create(MediaType.parse("multipart/form-data"), _remind.getRemindtype());
        remindService.newremind(reqtitle,reqcontent,reqSenderID, reqReceiverID, reqRemindfromtype, reqRemindfrequency, reqremindfromid,
                reqremindDate, reqremindtime,remindtype, fileParts).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult comRet = response.body();
                // A code of "0" means success, and the message then carries the new session id as
                // an integer.
                if (comRet != null && comRet.getCode().equalsIgnoreCase("0")) {
                    int sessionId = Integer.parseInt(comRet.getMessage());
                    RemindAddEvent remindEvent = new RemindAddEvent();
                    remindEvent.setSendUserid(getCurrUserId());
                    remindEvent.setSessionId(sessionId);
                    // Other screens learn of the new reminder through this event before this one
                    // closes with RESULT_OK.
                    EventBus.getDefault().post(remindEvent);
                    showToast("增加提醒成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showToast("增加提醒失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("增加提醒失败");
            }
        });
    }

    private List<Image> getImageListByFiles() {
        List<Image> list = new ArrayList<>();
        Image defaultImage = new Image("", 250, 250);
        defaultImage.setResourceId(R.drawable.addcircleimg);
        list.add(defaultImage);
        for (File file : _selFiles) {
            Image imageInfo = FileUtils.getImageInfo(file.getAbsolutePath());
            imageInfo.setUrl("file://" + file.getAbsolutePath());
            list.add(imageInfo);
        }
        return list;
    }

    /**
     * Each file becomes a form part named "file", sent under its own file name as image/png.
     */
    public List<MultipartBody.Part> filesToMultipartBodyParts(List<File> files) {
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A new pick replaces the earlier selection instead of adding to it, because _selFiles
            // is cleared before compression starts.
            if (resultList != null && reqeustCode == REQUEST_CODE_GALLERY) {
                _selFiles.clear();
                compressImgWithLuban(resultList);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };

    /**
     * 逐个压缩所选图片，全部完成后刷新图片列表
     */
    public void compressImgWithLuban(List<PhotoInfo> list) {
        // The handler posts each task to the looper of the thread that calls this method.
        final Handler handler = new Handler();
        final LinkedList<Runnable> taskList = new LinkedList();
        List<String> lists = new ArrayList<String>();

        // 保存待压缩图片路径的任务
        abstract class Task implements Runnable {
            String path;
            Context context;

            Task(String path, Context context) {
                this.path = path;
                this.context = context;
            }
        }

        // One task is queued per photo. The first is started at the end, and each finished task
        // starts the next, so only one compression runs at a time.
        for (PhotoInfo info : list) {
            taskList.add(new Task(info.getPhotoPath(), NewRemindActivity.this) {
                @Override
                public void run() {
                    // Compresses one file at the third gear setting; the listener below either
                    // adds the result or skips the file, and then starts the next task.
                    Luban.get(context)
                            .load(new File(path))
                            .putGear(Luban.THIRD_GEAR)
                            .setCompressListener(new OnCompressListener() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {

                                    // Files are added in the order compression finishes, which is
                                    // the pick order because only one task runs at a time.
                                    _selFiles.add(file);
                                    // The grid is refreshed once, after the last task finishes.
                                    if(!taskList.isEmpty()){
                                        Runnable task = taskList.pop();
                                        handler.post(task);
                                    }else{
                                        ivAddImage.setImagesData(getImageListByFiles());
                                        ivAddImage.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed image is left out, but the chain goes on, and the
                                    // grid is still refreshed after the last task.
                                    showToast("图片压缩失败");
                                    if(!taskList.isEmpty()){
                                        Runnable task = taskList.pop();
                                        handler.post(task);
                                    }else{
                                        ivAddImage.setImagesData(getImageListByFiles());
                                        ivAddImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            }).launch();
                }
            });
        }
        // Starts the chain by posting the first queued task.
        handler.post(taskList.pop());
    }
}
