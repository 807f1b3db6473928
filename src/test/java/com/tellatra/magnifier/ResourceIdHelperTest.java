/*
 * Checks how ResourceIdHelper looks resources up by type and name. A drawable that exists gives
 * its R id. A null context, an empty name or an unknown name each give -1. A string resource comes
 * back as its text, and an unknown one as null.
 */
package com.tellatra.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdHelperTest {

    @Test
    public void findsResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.drawable.titlebar_back, ResourceIdHelper.getResourceId(context, "drawable", "titlebar_back"));
        assertEquals(-1, ResourceIdHelper.getResourceId(null, "drawable", "titlebar_back"));
        assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", ""));
        assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", "missing"));
        assertEquals("Magnifier", ResourceIdHelper.getCustomVarInStringResource(context, "app_name"));
        assertNull(ResourceIdHelper.getCustomVarInStringResource(context, "missing"));
    }
}
