// Stand-in for the lafonapps common library: answer of a runtime permission request.
package com.lafonapps.common.callback;

public interface PermissionCallback {
    void onResult(boolean isGranted, int requestCode);
}
