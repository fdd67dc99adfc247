// Stand-in for PictureSelector (the served PictureSelector builds are AndroidX ones whose API does
// not fit the tree, which passes a support-library Fragment): create(fragment).openGallery(...)
// ...forResult(code) opens the system picker (ACTION_GET_CONTENT) from that fragment, and
// obtainMultipleResult(data) turns the picker's answer into LocalMedia with local file paths.
package com.luck.picture.lib;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    /** Kept from the last create(...) so obtainMultipleResult can read content URIs. */
    private static Context appContext;

    private final Fragment fragment;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PictureSelector create(Fragment fragment) {
        if (fragment.getContext() != null) {
            appContext = fragment.getContext().getApplicationContext();
        }
        return new PictureSelector(fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mimeType);
    }

    /**
     * The picked files, copied into PictureFileUtils' cache folder when the picker answered with
     * content URIs; empty when there is nothing to read.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        if (data == null) {
            return result;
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
        for (Uri uri : uris) {
            String path = toPath(uri);
            if (path != null) {
                result.add(new LocalMedia(path, null));
            }
        }
        return result;
    }

    private static String toPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (appContext == null) {
            return null;
        }
        try {
            File dir = PictureFileUtils.getCacheDir(appContext);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            File out = File.createTempFile("pick_", ".jpg", dir);
            InputStream in = appContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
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
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public final class PictureSelectionModel {
        private final int mimeType;
        private int maxSelectNum = 9;

        PictureSelectionModel(int mimeType) {
            this.mimeType = mimeType;
        }

        public PictureSelectionModel maxSelectNum(int max) {
            maxSelectNum = max;
            return this;
        }

        /** The system picker has no minimum; kept for the chain. */
        public PictureSelectionModel minSelectNum(int min) {
            return this;
        }

        /** The system picker decides whether it offers the camera; kept for the chain. */
        public PictureSelectionModel isCamera(boolean enable) {
            return this;
        }

        /** The system picker decides which image types it lists; kept for the chain. */
        public PictureSelectionModel isGif(boolean enable) {
            return this;
        }

        /** This stand-in hands back the picked file itself; kept for the chain. */
        public PictureSelectionModel compress(boolean enable) {
            return this;
        }

        /** Starts the system picker from the fragment; the answer comes to its onActivityResult. */
        public void forResult(int requestCode) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType(PictureMimeType.toMimeFilter(mimeType));
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
            fragment.startActivityForResult(pick, requestCode);
        }
    }
}
