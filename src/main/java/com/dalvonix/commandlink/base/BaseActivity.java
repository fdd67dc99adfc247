package com.dalvonix.commandlink.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Unbinder;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.ProgressUtils;
import com.dalvonix.commandlink.utils.SoundUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens: toolbar with a back arrow, toasts, the wait HUD, screen size and the
 * current user read from the stored login (ConfigUtils).
 */
public class BaseActivity extends AppCompatActivity {
    public String TAG = getClass().getSimpleName();
    public Unbinder unbinder;//ButterKnife
    public KProgressHUD kProgressHUD;
    public int screen_width;
    public int screen_height;
    private boolean swipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;
    }

    /**
     * Puts the toolbar in place of the action bar with the given title in titleView and a back
     * arrow that closes the screen.
     */
    public void initToolbar(Toolbar toolbar, TextView titleView, String title) {
        if (titleView != null) titleView.setText(title);
        if (toolbar == null) return;
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showWait() {
        if (kProgressHUD == null) {
            kProgressHUD = ProgressUtils.showWait(this);
        } else {
            kProgressHUD.show();
        }
    }

    public void hideWait() {
        if (kProgressHUD != null) kProgressHUD.dismiss();
    }

    public void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Whether a swipe from the edge may close the screen; kept as a flag (no swipe-back layout).
     */
    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
    }

    public void LoadPictureToImageViewByUrl(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) return;
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    @SuppressWarnings("MissingPermission")
    public String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getCurrUserId() {
        return ConfigUtils.getUUID(this);
    }

    /**
     * The logged-in user, from the stored login.
     */
    public OrgManager getCurrUser() {
        OrgManager user = EmpApplication.getInstance() != null ? EmpApplication.getInstance().getCurrUser() : null;
        if (user == null) user = new OrgManager();
        user.setUuid(ConfigUtils.getUUID(this));
        user.setName(ConfigUtils.getUsername(this));
        user.setMobile(ConfigUtils.getMobile(this));
        return user;
    }

    public String toJson(Object o) {
        return new Gson().toJson(o);
    }

    /**
     * The first maxLength characters followed by "...", or the whole text when shorter; "" for null.
     */
    public String getStringBeginByLength(String sourceText, int maxLength) {
        if (TextUtils.isEmpty(sourceText)) return "";
        if (sourceText.length() > maxLength) {
            sourceText = sourceText.substring(0, maxLength) + "...";
        }
        return sourceText;
    }

    public void playBeepSoundAndVibrate() {
        SoundUtils.getInstance(getApplicationContext()).playBeepSoundAndVibrate();
    }
}
