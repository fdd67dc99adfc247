// Stand-in for GalleryFinal (cn.finalteam:galleryfinal is not served by the Maven mirror):
// init(CoreConfig) and openGalleryMuti(...), which opens the system image picker through
// PhotoSelectActivity and hands the picked photos, as local files, to the callback.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private static CoreConfig coreConfig;

    private static int pendingRequestCode;
    private static int pendingMaxSize;
    private static OnHanlderResultCallback pendingCallback;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * Opens the picker for up to config's selection limit of photos (the init config's when config
     * is null). The callback hears once, on the main thread.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (coreConfig == null || coreConfig.getContext() == null) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "GalleryFinal is not initialised");
            }
            return;
        }
        if (config == null) {
            config = coreConfig.getFunctionConfig();
        }
        int maxSize = config != null ? config.getMutiSelectMaxSize() : 1;
        if (maxSize <= 0) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "no more photos can be picked");
            }
            return;
        }
        pendingRequestCode = requestCode;
        pendingMaxSize = maxSize;
        pendingCallback = callback;
        Context context = coreConfig.getContext();
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static int getPendingMaxSize() {
        return pendingMaxSize;
    }

    /** Called by PhotoSelectActivity once with the result; clears the pending request. */
    static void deliver(List<PhotoInfo> photos, String errorMsg) {
        OnHanlderResultCallback callback = pendingCallback;
        int requestCode = pendingRequestCode;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        if (photos != null && !photos.isEmpty()) {
            callback.onHanlderSuccess(requestCode, photos);
        } else {
            callback.onHanlderFailure(requestCode, errorMsg != null ? errorMsg : "no photo picked");
        }
    }
}
