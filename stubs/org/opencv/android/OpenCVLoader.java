// Stand-in for OpenCV's Android loader: loads the bytedeco build of OpenCV's Java API in-process.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {

    /** Loads the native OpenCV library; true on success. */
    public static boolean initDebug() {
        try {
            org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** No OpenCV Manager here: loads directly and answers the callback at once. */
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        // The library binds to the OpenCV Manager service and answers later; here loading and the
        // callback happen at once, on the caller's thread.
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
