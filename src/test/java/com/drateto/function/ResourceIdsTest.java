/*
 * Checks that the numeric ids in ResourceIds, ConfigResourceIds and DimenRes resolve to resources
 * of the same entry names, and that two of them can be read.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Scanner;

/** The resource ids that the code writes as numbers resolve to the packaged resources they name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void numericIdsResolveToTheirNamedResources() throws Exception {
        assertEquals("tvruleauthorize", res.getResourceEntryName(ResourceIds.tvruleauthorize));
        assertEquals("IsOpenEditGroupName", res.getResourceEntryName(ConfigResourceIds.IsOpenEditGroupName));
        assertEquals("list_font_size", res.getResourceEntryName(DimenRes.list_font_size));
        assertEquals("title_height", res.getResourceEntryName(DimenRes.title_height));
        try (InputStream in = res.openRawResource(ResourceIds.tvruleauthorize)) {
            // The \\A delimiter makes the whole stream one token, so next() returns the full text;
            // an empty raw file throws NoSuchElementException instead of failing the assertion.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Agree"));
        }
        // getInteger accepts only an integer resource, so list_font_size must be declared as one
        // even though it sits in DimenRes.
        assertTrue(res.getInteger(DimenRes.list_font_size) > 0);
    }
}
