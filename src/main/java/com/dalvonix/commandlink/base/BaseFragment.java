package com.dalvonix.commandlink.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.SoundUtils;
import com.google.gson.Gson;

/**
 * Base of the app's fragments: toasts and the current user id.
 */
public class BaseFragment extends Fragment {
    public String TAG = getClass().getSimpleName();

    public void showToast(String msg) {
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public String getCurrUserId() {
        return ConfigUtils.getUUID(getActivity());
    }

    public String toJson(Object o) {
        return new Gson().toJson(o);
    }

    public void playBeepSoundAndVibrate() {
        if (getActivity() == null) return;
        SoundUtils.getInstance(getActivity().getApplicationContext()).playBeepSoundAndVibrate();
    }
}
