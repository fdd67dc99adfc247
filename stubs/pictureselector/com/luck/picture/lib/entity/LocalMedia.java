// Stand-in for PictureSelector's LocalMedia (the served PictureSelector builds are AndroidX ones
// whose API does not fit the tree): one picked file. This stand-in does not compress, so
// isCompressed() is false and getPath() is the file to use.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }
}
