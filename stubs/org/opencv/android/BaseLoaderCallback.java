// Stand-in for OpenCV's Android loader: default callback that reports a failed initialisation.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class BaseLoaderCallback implements LoaderCallbackInterface {

    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
        // Failure is only logged here, while the library's callback also shows an error dialog and
        // closes the activity.
        if (status != SUCCESS) {
            Log.e("OpenCV", "OpenCV initialisation failed, status " + status);
        }
    }
}
