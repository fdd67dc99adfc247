/*
 * Shows one reminder's details, taken from a serialized extra or fetched by id, then makes several
 * Retrofit calls through the shared remindService: mark it read, load the read counts and load the
 * image attachments. All of these need the remind field set first. Each callback updates its own
 * views, so they can finish in any order. The re-remind menu item asks the server to reset read
 * status, posts a RemindAddEvent on EventBus and closes with RESULT_OK. Tapping the sender name or
 * the read-info row opens other screens, passing ids taken from remind.
 */
package com.dalvonix.commandlink.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaeger.ninegridimageview.ItemImageClickListener;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.board.view.NoticeShowPicActivity;
import com.dalvonix.commandlink.circle.CircleActivity;
import com.dalvonix.commandlink.message.RemindAddEvent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.RemindService;
import com.dalvonix.commandlink.remind.model.Remind;
import com.dalvonix.commandlink.remind.model.RemindAttachment;
import com.dalvonix.commandlink.remind.model.RemindReadCount;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemindDetailActivity extends BaseActivity{

    @BindView(R.id.ivRemindImage)
    NineGridImageView ivRemindImage;
    @BindView(R.id.activity_reminder_detail)
    RelativeLayout activity_reminder_detail;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvToolBarTitle)
    TextView tvToolBarTitle;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.tvMktime)
    TextView tvMktime;
    @BindView(R.id.tvSenderName)
    TextView tvSenderName;

    @BindView(R.id.ivSenderImage)
    ImageView ivSenderImage;

    @BindView(R.id.tvRemindFromType)
    TextView tvRemindFromType;
    @BindView(R.id.tvRemindTime)
    TextView tvRemindTime;
    @BindView(R.id.tvRemindReadInfo)
    TextView tvRemindReadInfo;
    @BindView(R.id.rlRemindReadInfo)
    RelativeLayout rlRemindReadInfo;

    /**
     * Set once in onCreate, from the intent or from the network response. It stays null until
     * then, which is why initRemindInfo and the click handlers return early on null.
     */
    Remind remind = null;

    /**
     * Replaced by the server list in getRemindAttachments; the grid itself receives the list
     * through setImagesData.
     */
    List<RemindAttachment> attachments = new ArrayList<>();
    /**
     * Obtained when the activity is constructed, before onCreate runs, and shared by every network
     * call here.
     */
    RemindService remindService = (RemindService) NetUtils.getNetService("RemindService");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remind_detail);
        // ButterKnife fills the @BindView fields and wires the @OnClick methods, so it must follow
        // setContentView, when the views exist.
        unbinder = ButterKnife.bind(this);

        initToolbar(toolbar,tvToolBarTitle,"提醒详情");

        Intent intent = getIntent();
        // With a serialized Remind in the intent, the details render at once; otherwise the
        // reminder is fetched by its id extra.
        if (intent.hasExtra("remind")){
            remind = (Remind) intent.getSerializableExtra("remind");
            initRemindInfo();
            setRemindReaded();
            getRemindReadCount();
            //get attachments info
            getRemindAttachments();
        }else{
            // Defaults to 0 when the extra is absent, and that value is still sent as the id "0".
            int remindid = intent.getIntExtra("remindid",0);
            remindService.getoneremind(getCurrUserId(),String.valueOf(remindid)).enqueue(new Callback<Remind>() {
                @Override
                public void onResponse(Call<Remind> call, Response<Remind> response) {
                    Remind newRemind = response.body();
                    // A null body leaves the screen empty with no toast. The follow-up calls run
                    // only after remind is assigned, because each one reads remind.getId().
                    if (newRemind!=null){
                        remind = newRemind;
                        initRemindInfo();
                        setRemindReaded();
                        getRemindReadCount();
                        //get attachments info
                        getRemindAttachments();
                    }
                }

                @Override
                public void onFailure(Call<Remind> call, Throwable t) {
                    // A network failure is only reported to Bugly; the user sees nothing.
                    CrashReport.postCatchedException(t);
                }
            });
        }

        // Retrofit callbacks are delivered on the main thread after onCreate returns, so the
        // adapter is attached before any attachment result can call setImagesData.
        ivRemindImage.setAdapter(mAdapter);
        ivRemindImage.setItemImageClickListener(new ItemImageClickListener<String>() {
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
            }
        });

    }

    /**
     * Requires remind to be non-null. The text puts getReadcount first and getAllcount second: a
     * read count of 3 and a total of 10 give "3人已读/共10人".
     */
    private void getRemindReadCount() {
        remindService.getremindreadcount(remind.getId()).enqueue(new Callback<RemindReadCount>() {
            @Override
            public void onResponse(Call<RemindReadCount> call, Response<RemindReadCount> response) {
                RemindReadCount readCount = response.body();
                if (readCount!=null){
                    String readinfo = String.format("%d人已读/共%d人",readCount.getReadcount(),readCount.getAllcount());
                    tvRemindReadInfo.setText(readinfo);
                }else{
                    showToast("获取读者列表出错");
                }
            }

            @Override
            public void onFailure(Call<RemindReadCount> call, Throwable t) {
                showToast("获取读者列表出错");
            }
        });
    }

    @OnClick(R.id.rlRemindReadInfo)
    public void openReadInfoActivity(){
        // remind can still be null while the by-id fetch is pending or after it failed.
        if (remind==null) return;
        Intent intent = new Intent(RemindDetailActivity.this,RemindReadInfoActivity.class);
        intent.putExtra("remindid",remind.getId());
        startActivity(intent);
    }

    @OnClick(R.id.tvSenderName)
    public void openPeopleCircle(){
        if (remind==null) return;

        Intent intent = new Intent(RemindDetailActivity.this, CircleActivity.class);
        intent.putExtra("userID", remind.getSenderID());
        intent.putExtra("userName", remind.getSendername());
        intent.putExtra("isShowSendBtn",false);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_remind_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //记住点击的位置
        item.setChecked(true);

        if (id== R.id.item_reremind){
            openReRemind();
        }
        // Always defers to super, so the returned value comes from the base class even when the
        // re-remind item was handled here.
        return super.onOptionsItemSelected(item);
    }

    private void openReRemind(){
        doReRemind();
    }

    /**
     * Dims the whole window by setting its alpha, where 0 is transparent and 1 is opaque. It also
     * registers a dismiss listener that restores alpha to 1. This replaces any dismiss listener
     * already set on that popup, since PopupWindow holds only one.
     */
    private void setBackgroundAlpha(PopupWindow popupWindow, float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void doReRemind(){
        if (remind==null) return;
        // Only a body whose code equals "0" counts as success. A null body, any other code or a
        // failure shows the error toast and keeps the screen open.
        remindService.setremindallunread(remind.getId()).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
                if (result!=null&&result.getCode().equals("0")){
                    //update message list
                    int dummryMessageID = remind.getId();
                    RemindAddEvent event = new RemindAddEvent();
                    event.setSendUserid(getCurrUserId());
                    event.setSessionId(dummryMessageID);
                    EventBus.getDefault().post(event);
                    showToast("重新提醒成功");
                    // Tells a caller that started this screen for a result that the re-remind
                    // succeeded, before the activity closes.
                    setResult(RESULT_OK);
                    finish();
                }else{
                    showToast("重新发送提醒出错");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("重新发送提醒出错");
            }
        });
    }

    private void setRemindReaded(){
        // Marks the reminder read with status 1, keyed by the reminder id and the UUID from
        // ConfigUtils. A successful response is ignored; only a failure shows a toast.
        remindService.setremindstatus(remind.getId(), com.dalvonix.commandlink.utils.ConfigUtils.getUUID(RemindDetailActivity.this),1).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("设置提醒已读信息出错");
            }
        });
    }

    private void getRemindAttachments(){
        remindService.getremindfile(remind.getId()).enqueue(new Callback<List<RemindAttachment>>() {
            @Override
            public void onResponse(Call<List<RemindAttachment>> call, Response<List<RemindAttachment>> response) {
                List<RemindAttachment> attachmentList = response.body();
                // An empty list is treated like null and hides the grid, so an empty image area is
                // never shown.
                if (attachmentList!=null&&attachmentList.size()>0){
                    //获取提醒的附件信息
                    attachments = attachmentList;
                    ivRemindImage.setImagesData(attachments);
                    ivRemindImage.setVisibility(View.VISIBLE);
                }else{
                    ivRemindImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<RemindAttachment>> call, Throwable t) {
                showToast("获取提醒附件信息出错");
                // The grid is also hidden when the request fails.
                ivRemindImage.setVisibility(View.GONE);
            }
        });

    }

    private void initRemindInfo(){
        if (remind == null) return;

        tvTitle.setText(remind.getTitle());
        tvContent.setText(remind.getContent());
        tvMktime.setText(remind.getMktime());
        tvSenderName.setText(remind.getSendername());
        // Starts empty, so a missing sender id and an avatar not in AvatarCacheUtils both fall
        // back to the default icon.
        String senderImage = "";
        if (!StringUtil.isNullOrEmpty(remind.getSenderID())) {
            senderImage = AvatarCacheUtils.get(remind.getSenderID());
        }

        if (!StringUtil.isNullOrEmpty(senderImage)) {
            LoadPictureToImageViewByUrl(senderImage, ivSenderImage);
        } else {
            ivSenderImage.setImageResource(R.mipmap.icon_user_photo);
        }

        // Type "0" hides the label. Types "1" to "3" each set a forwarded-from text. Any other
        // value leaves the label visible with its layout text.
        if (remind.getRemindfromtype().equals("0")){
            tvRemindFromType.setVisibility(View.GONE);
        }
        if (remind.getRemindfromtype().equals("1")){
            tvRemindFromType.setText("转发自 邮件");
        }else if (remind.getRemindfromtype().equals("2")){
            tvRemindFromType.setText("转发自 聊天");
        }else if (remind.getRemindfromtype().equals("3")){
            tvRemindFromType.setText("转发自 公告");
        }

        // Frequency "0" shows the date and the time joined by a space. "1" and "2" put a fixed
        // prefix before the time. Any other value leaves tvRemindTime unchanged.
        String remindfrequency = remind.getRemindfrequency();
        if (remindfrequency.equals("0")){
            tvRemindTime.setText(remind.getReminddate()+" "+remind.getRemindtime());
        }else if (remindfrequency.equals("1")){
            tvRemindTime.setText("每天"+remind.getRemindtime());
        }else if (remindfrequency.equals("2")){
            tvRemindTime.setText("工作日"+remind.getRemindtime());
        }
    }

    /**
     * As a field initializer, this runs during construction, so the adapter already exists when
     * onCreate attaches it. Each cell loads its attachment's path as an image URL.
     */
    private NineGridImageViewAdapter<RemindAttachment> mAdapter = new NineGridImageViewAdapter<RemindAttachment>() {

        @Override
        protected void onDisplayImage(Context context, ImageView imageView, RemindAttachment remindAttachment) {
            LoadPictureToImageViewByUrl(remindAttachment.getPath(),imageView);
        }

        @Override
        protected ImageView generateImageView(Context context) {
            return super.generateImageView(context);
        }

        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index, List<RemindAttachment> list) {

            Intent intent = new Intent(context, NoticeShowPicActivity.class);
            // Skips the launch when the list is null or holds no entry at the tapped index.
            if (list!=null&&list.size()>index){
                intent.putExtra("picturePath", list.get(index).getPath());
                intent.putExtra("pictureName", "图片详情");
                startActivity(intent);
            }
        }
    };


}
