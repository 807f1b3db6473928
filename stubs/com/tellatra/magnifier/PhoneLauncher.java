package com.tellatra.magnifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start: stand-in for the phone's launcher. Robolectric is the Android host here and runs only
 * under JUnit, so this is a JUnit class that the normal test run leaves out:
 * mvn -q test -Dtest=PhoneLauncher. It starts the activity that the manifest names for the
 * launcher and prints its screen, then does the same for the toolbox stand-in with the plugin in it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== " + launcher.getSimpleName());
        print(Robolectric.buildActivity(launcher, intent).setup().get().findViewById(android.R.id.content), 0);
        System.out.println("== " + ToolboxHostActivity.class.getSimpleName());
        print(Robolectric.buildActivity(ToolboxHostActivity.class).setup().get().findViewById(android.R.id.content), 0);
    }

    static void print(View view, int depth) {
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" id=").append(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        if (view.getBackground() instanceof BitmapDrawable) {
            line.append(" image");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
