// Part of the GalleryFinal stand-in (cn.finalteam:galleryfinal is not served by the Maven mirror):
// a window-less activity that runs the system picker (ACTION_GET_CONTENT, image/*), copies each
// picked image into the app's cache dir so callers get a plain file path, and reports to
// GalleryFinal. Needs <activity android:name="cn.finalteam.galleryfinal.PhotoSelectActivity"/> in
// the manifest on a device.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoSelectActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, GalleryFinal.getPendingMaxSize() > 1);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (android.content.ActivityNotFoundException e) {
            GalleryFinal.deliver(null, "no image picker on this device");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            GalleryFinal.deliver(null, "cancelled");
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = GalleryFinal.getPendingMaxSize();
        List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        String error = null;
        for (Uri uri : uris) {
            if (photos.size() >= max) {
                break;
            }
            try {
                photos.add(new PhotoInfo(toFile(uri).getAbsolutePath()));
            } catch (IOException e) {
                error = e.getMessage();
            }
        }
        GalleryFinal.deliver(photos, error);
        finish();
    }

    private File toFile(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("empty pick");
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        File dir = new File(getCacheDir(), "galleryfinal");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = File.createTempFile("photo_", ".jpg", dir);
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            in.close();
            os.close();
        }
        return out;
    }
}
