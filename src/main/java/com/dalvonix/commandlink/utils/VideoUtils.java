/*
 * Makes a preview image for a video file. It grabs a small frame and scales it to 200×400, then
 * draws a play icon near the middle. It saves the result as a JPEG under a random UUID name in an
 * "empapp" folder on external storage. It returns that path, or null when no thumbnail bitmap was
 * produced.
 */
package com.dalvonix.commandlink.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import cn.finalteam.toolsfinal.BitmapUtils;

import com.dalvonix.commandlink.R;

import java.io.File;
import java.util.UUID;

public class VideoUtils {
    public static String getThumbImage(Context context, String path) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(new File(path).getAbsolutePath(),
                MediaStore.Video.Thumbnails.MICRO_KIND);
        // OPTIONS_RECYCLE_INPUT frees the original frame, so only the returned bitmap may be used
        // after this line.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 400, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        Paint mPaint = new Paint();
        cv.drawBitmap(bitmap, 0, 0, mPaint);
        // 在中间绘制播放图标
        Bitmap playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.playvideo);
        // The icon's top-left corner is offset from the centre by 32 left and 16 up; on a 200×400
        // thumbnail it lands at (68, 184).
        cv.drawBitmap(playIcon, w / 2 - 32, h / 2 - 16, mPaint);
        cv.save(); // save(int) is gone since API 28
        cv.restore();

        //保存在SD卡empapp文件夹下面
        String folder = Environment.getExternalStorageDirectory().toString() + "/empapp/";
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            // Created on first use; mkdir makes a single folder level under the external storage
            // root.
            folderFile.mkdir();
        }
        String newPath = folder + UUID.randomUUID() + ".jpg";
        BitmapUtils.saveBitmap(newbmp, new File(newPath));
        return newPath;
    }
}
