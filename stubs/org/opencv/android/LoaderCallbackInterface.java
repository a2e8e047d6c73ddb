// Stand-in for OpenCV's Android loader: status callback of the library initialisation.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    /**
     * The library's interface also declares onPackageInstall, which this stub leaves out.
     */
    void onManagerConnected(int status);
}
