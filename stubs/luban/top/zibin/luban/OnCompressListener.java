// Stand-in for Luban's OnCompressListener (top.zibin:Luban is not served by the Maven mirror).
package top.zibin.luban;

import java.io.File;

/**
 * Told on the main thread when a {@link Luban} compression starts, succeeds or fails.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
