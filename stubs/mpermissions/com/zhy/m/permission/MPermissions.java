// Stand-in for MPermissions (com.zhy:mpermission-api is not served by the Maven mirror): asks
// Android for permissions and reports through the activity's generated <Activity>$$PermissionProxy,
// found by name. An activity without a proxy class is asked for the permissions and told nothing.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class MPermissions {

    private static final String PROXY_SUFFIX = "$$PermissionProxy";

    /**
     * Requests the permissions not yet granted; when all are already granted (or the system is
     * older than Android 6) the proxy's grant is called at once.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        PermissionProxy<Object> proxy = findProxy(activity);
        List<String> missing = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        if (missing.isEmpty()) {
            if (proxy != null) {
                proxy.grant(activity, requestCode);
            }
            return;
        }
        if (proxy != null && proxy.needShowRationale(requestCode)) {
            for (String p : missing) {
                if (activity.shouldShowRequestPermissionRationale(p)) {
                    proxy.rationale(activity, requestCode);
                    return;
                }
            }
        }
        activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
    }

    /** Calls the proxy's grant when every result is granted, its denied otherwise. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        PermissionProxy<Object> proxy = findProxy(activity);
        if (proxy == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            proxy.grant(activity, requestCode);
        } else {
            proxy.denied(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> findProxy(Object source) {
        try {
            Class<?> type = Class.forName(source.getClass().getName() + PROXY_SUFFIX);
            return (PermissionProxy<Object>) type.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InstantiationException e) {
            throw new RuntimeException("cannot create the permission proxy of " + source.getClass().getName(), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("cannot create the permission proxy of " + source.getClass().getName(), e);
        }
    }
}
