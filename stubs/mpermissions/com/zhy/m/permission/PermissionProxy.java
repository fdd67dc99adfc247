// Stand-in for MPermissions' PermissionProxy (com.zhy:mpermission-api is not served by the Maven
// mirror). The tree holds the generated implementations (<Activity>$$PermissionProxy).
package com.zhy.m.permission;

public interface PermissionProxy<T> {

    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
