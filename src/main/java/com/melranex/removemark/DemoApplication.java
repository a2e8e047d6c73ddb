/*
 * Keeps the application context in a static field when the Application is created, so code without
 * its own Context can reach it through getContext.
 */
package com.melranex.removemark;

import android.app.Application;
import android.content.Context;

public class DemoApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Application context, set in onCreate. Null before the application is created.
     */
    public static Context getContext() {
        return context;
    }
}
