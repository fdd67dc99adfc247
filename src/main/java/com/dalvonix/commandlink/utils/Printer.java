/*
 * Sends PDFs to an external print app for preview and printing. printXunjian and printKoufendan
 * check the storage permission and render their JSON with PDFUtils.genPdfKoufendan to a fixed file
 * on external storage. They then pass its file Uri to print, which launches the app's preview
 * activity with ACTION_SEND and posts EventHideWaite to end the wait. isInstalled tells whether
 * that app's package is present.
 */
package com.dalvonix.commandlink.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.dalvonix.commandlink.message.event.EventHideWaite;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Printer {
    /**
     * Scans every installed package and matches the name ignoring case.
     */
    public static boolean isInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (pI.packageName.equalsIgnoreCase("epson.print")) {
            	return true;
            }
        }
        return false;
    }

    public static void print(Context ctx, Uri uri) {
        Intent rasterPrintIntent = new Intent();
        rasterPrintIntent.setAction(Intent.ACTION_SEND);
        // Package and class are both named, so only that app's preview activity can receive the
        // intent. When it is missing, startActivity throws and the catch shows a toast asking the
        // user to install the print driver.
        rasterPrintIntent.setPackage("epson.print");
        rasterPrintIntent.setClassName("epson.print", "epson.print.ActivityDocsPrintPreview");
        rasterPrintIntent.putExtra(Intent.EXTRA_STREAM, uri);
        rasterPrintIntent.setType("application/pdf");
        // NEW_TASK lets the activity start from a Context that is not an Activity.
        rasterPrintIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rasterPrintIntent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            ctx.startActivity(rasterPrintIntent);

            // Posted only after the launch succeeds; on failure the toast appears instead.
            EventHideWaite event = new EventHideWaite();
            EventBus.getDefault().post(event);
        }catch (Exception e){
            e.printStackTrace();
            U.toast("请安装打印驱动程序");
        }
    }
    public static void print(Context ctx, String file) {
        try {
            Uri uri = Uri.fromFile(new File(file));
            print(ctx, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void printXunjian(Context ctx,String jsondata) {
        // Without the permission the method returns without posting EventHideWaite. hasPermission
        // has already asked for it, so the user has to print again once it is granted. A context
        // that is not an Activity skips the check.
        if (ctx instanceof Activity && !hasPermission((Activity) ctx)) {
            return;
        }
        Log.d("",jsondata);
        // The same fixed path is reused on every call, so each print overwrites the previous file.
        // A file that could not be written is not printed; the wait ends without a preview.
        if (!PDFUtils.genPdfKoufendan(Environment.getExternalStorageDirectory() + "/xunjian.pdf", JSONArray.parseArray(jsondata))) {
            EventBus.getDefault().post(new EventHideWaite());
            return;
        }
        try {
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/xunjian.pdf"));
            print(ctx, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void printKoufendan(Context ctx,String jsondata) {
        if (ctx instanceof Activity && !hasPermission((Activity) ctx)) {
            return;
        }
        Log.d("",jsondata);
        if (!PDFUtils.genPdfKoufendan(Environment.getExternalStorageDirectory() + "/koufendan.pdf", JSONArray.parseArray(jsondata))) {
            EventBus.getDefault().post(new EventHideWaite());
            return;
        }
        try {
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/koufendan.pdf"));
            print(ctx, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasPermission(Activity ctx) {
        boolean result = true;
        // Before Android 6.0, storage permission is granted at install time, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            for (String permission: permissions) {
                int check = ctx.checkSelfPermission(permission);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in the activity's onRequestPermissionsResult under
                    // request code 101; false is returned now, whatever the user picks.
                    ctx.requestPermissions(permissions, 101);
                    result = false;
                }
            }
        }
        return result;
    }
}
