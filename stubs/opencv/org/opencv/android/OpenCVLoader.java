// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader, which no served artifact
// has beside org.opencv.highgui). The other OpenCV classes come from the served desktop build
// (org.openpnp:opencv); initDebug loads that build's native library.
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {

    /**
     * Loads the OpenCV native library: from the library path first (e.g. an app's bundled
     * library), else the copy for this platform inside the served jar. True once a native call
     * answers, false when neither copy could be loaded.
     */
    public static boolean initDebug() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        } catch (Throwable notOnLibraryPath) {
            try {
                nu.pattern.OpenCV.loadLocally();
            } catch (Throwable notInJar) {
                // checked below
            }
        }
        try {
            Core.getBuildInformation();
            return true;
        } catch (Throwable notLoaded) {
            return false;
        }
    }
}
