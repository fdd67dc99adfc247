/*
 * Reads the installed app's version, asks the server for the latest file version, and downloads a
 * file to external storage. checkVersion fetches a FileVersion in the background. When that
 * version number is greater than getVerCode, it posts an UpgradeEvent on the default EventBus for
 * whoever handles the upgrade. getFileFromServer is a blocking download that reports progress into
 * a ProgressDialog and dismisses the dialog when it finishes.
 */
package com.dalvonix.commandlink.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.dalvonix.commandlink.model.FileVersion;
import com.dalvonix.commandlink.model.UpgradeEvent;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.util.internal.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeUtils {

    /**
     * Returns the versionCode from the package manager, or -1 if the lookup throws; the exception
     * goes to the crash reporter rather than to the caller.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return verCode;
    }

    /**
     * Same lookup for versionName, returning an empty string on failure.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return verName;
    }

    public static void checkVersion(Context context) {
        Call<FileVersion> call = ((RemoteResService) NetUtils.getNetService("RemoteResService")).getFileVersion();
        // enqueue runs the request asynchronously, so checkVersion returns at once; a failed
        // request posts nothing.
        call.enqueue(new Callback<FileVersion>() {
            @Override
            public void onResponse(Call<FileVersion> call, Response<FileVersion> response) {
                FileVersion fileVersion = response.body();
                if (fileVersion == null) {
                    return;
                }
                // The server version must be a numeric string, since parseInt throws on anything
                // else. For example, server "42" against installed code 41 posts the event, while
                // "41" or lower posts nothing.
                int serverVersion = Integer.parseInt(fileVersion.getVersion());
                if (serverVersion > getVerCode(context)){
                    UpgradeEvent upgradeEvent = new UpgradeEvent();
                    upgradeEvent.setFileVersion(fileVersion);
                    EventBus.getDefault().post(upgradeEvent);
                }
            }

            @Override
            public void onFailure(Call<FileVersion> call, Throwable t) {

            }
        });
    }

    /**
     * Returns null without connecting when external storage is not mounted; otherwise it blocks on
     * the network, so it must not run on the main thread.
     */
    public static File getFileFromServer(String path, String filename, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; the dialog maximum comes from Content-Length, which
            // is -1 when the server sends none.
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // Without a filename, the last path segment is used with its leading slash, e.g.
            // ".../app.apk" gives "/app.apk", which new File(dir, ...) still places inside dir.
            if (StringUtil.isNullOrEmpty(filename) && path.contains("/")) {
                filename = path.substring(path.lastIndexOf("/"));
            }
            File dir = Environment.getExternalStorageDirectory();
            File file = new File(dir, filename);
            // The trailing separator makes the prefix test exact, so a sibling such as /sdcard2
            // cannot match /sdcard.
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            // Names that resolve outside the storage directory, such as "../x", are rejected after
            // the open stream is closed.
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                is.close();
                throw new IOException("Invalid file name: " + filename);
            }
            try (InputStream in = is;
                 FileOutputStream fos = new FileOutputStream(file);
                 BufferedInputStream bis = new BufferedInputStream(in)) {
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
                // The dialog is dismissed only after a complete copy; on an exception it stays up,
                // and finally still disconnects.
                pd.dismiss();
            } finally {
                conn.disconnect();
            }
            return file;
        }
        return null;
    }
}
