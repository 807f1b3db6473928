/*
 * Runs the plugin the way the toolbox does, through ToolboxHostActivity. It checks that the
 * plugin's container becomes the host's content view and shows the title. It checks that the back
 * button is drawn from an unpacked file rather than from a resource, and that back finishes the
 * host.
 */
package com.tellatra.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ToolboxHostTest {

    @Test
    public void pluginDrawsInHostWithImagesFromFilesAndBackFinishesHost() {
        ToolboxHostActivity host = Robolectric.buildActivity(ToolboxHostActivity.class).setup().get();
        ViewGroup titleBar = (ViewGroup) host.mPlugin.mContainer.getChildAt(0);
        assertEquals(host.mPlugin.mContainer, ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("Magnifier", ((TextView) titleBar.getChildAt(3)).getText().toString());
        // The path must match where ToolboxHostActivity unpacks the title-bar art, so the back
        // image passes only if it was decoded from that file.
        File dir = new File(host.getFilesDir(), "magnifier/res/drawable-xhdpi");
        BitmapDrawable back = (BitmapDrawable) titleBar.findViewById(BaseActivity.ID_BTN_BACK).getBackground();
        assertEquals(new File(dir, "titlebar_back.png").getPath(), shadowOf(back.getBitmap()).getCreatedFromPath());

        titleBar.findViewById(BaseActivity.ID_BTN_BACK).performClick();
        assertTrue(host.isFinishing());
    }
}
