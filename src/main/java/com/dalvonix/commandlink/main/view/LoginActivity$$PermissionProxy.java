/*
 * Routes permission results for LoginActivity by request code. Code 100 calls doSomething when
 * granted and doFailSomething when denied; other codes are ignored.
 */
package com.dalvonix.commandlink.main.view;

import com.zhy.m.permission.PermissionProxy;

public class LoginActivity$$PermissionProxy  implements PermissionProxy<LoginActivity> {

    @Override
    public void grant(LoginActivity source, int requestCode) {
        switch (requestCode) {
            case 100:
                source.doSomething();
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            case 100:
                // Every request code returns false here, so no rationale is ever asked for.
                return false;
            default:
                return false;
        }
    }

    @Override
    public void denied(LoginActivity source, int requestCode) {
        switch (requestCode) {
            case 100:
                source.doFailSomething();
                break;
        }
    }

    @Override
    public void rationale(LoginActivity source, int requestCode) {

    }
}
