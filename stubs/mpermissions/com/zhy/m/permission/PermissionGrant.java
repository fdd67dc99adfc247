// Stand-in for MPermissions' @PermissionGrant (com.zhy:mpermission-api is not served by the Maven
// mirror): marks the method the generated proxy calls when the request code's permissions are
// granted.
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionGrant {
    int value();
}
