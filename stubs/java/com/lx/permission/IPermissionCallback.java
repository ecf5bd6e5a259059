// A stand-in for the com.lx.permission library, written for this app.
package com.lx.permission;

public interface IPermissionCallback {
    /** Called once every requested permission is held. */
    void granted(int callbackId);
}
