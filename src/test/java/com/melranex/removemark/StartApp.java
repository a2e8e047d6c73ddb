/*
 * Starts the app with every permission granted and writes an outline of the home screen to
 * standard output. The outline lists every non-empty text and every clickable view with an id, in
 * depth-first order.
 */
package com.melranex.removemark;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melranex.removemark.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The project's "start" command (mvn -q test -Dtest=StartApp): launches the app and prints the home screen. */
@RunWith(AppRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.install();
        Device.grantAll();
        MainActivity home = Device.openHome();
        // Fails early if the home layout has no video delogo button.
        assertNotNull(home.findViewById(com.hjg.wtjs.R.id.videoDelogo));
        System.out.println("Home screen (" + home.getClass().getSimpleName() + ") offers:");
        print(home.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A view that is not visible ends the walk for its whole subtree, so text inside a hidden
        // container is not printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) v).getText());
        }
        // Ids above zero leave out views without an id, whose id is -1 and has no resource name.
        if (v.isClickable() && v.getId() > 0) {
            System.out.println("  button: " + v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
