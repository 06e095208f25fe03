/*
 * Checks dip and sp conversion against the hdpi density that the Config qualifier sets, where one
 * dip or sp equals 1.5 pixels.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DimensionConverterTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void convertsDipAndSpThroughTheDisplayDensity() {
        Context context = RuntimeEnvironment.getApplication();
        // With the 1.5 factor, 10 dip gives 15 pixels and 20 sp gives 30; the boxed Integer result
        // lets a null input come back as null.
        assertEquals(Integer.valueOf(15), DimensionConverter.dipToPixels(context, 10));
        assertEquals(Integer.valueOf(1), DimensionConverter.dipToPixels(context, 1)); // 1.5 truncates
        assertNull(DimensionConverter.dipToPixels(context, null));
        assertEquals(30f, DimensionConverter.spToPixels(context, 20f), 0.001f);
    }
}
