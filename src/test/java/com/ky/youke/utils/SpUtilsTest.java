/*
 * Stores values of six types through SpUtils and reads each back through get, whose default value
 * gives the type to read. A StringBuilder goes in and is read back as a string, a null default
 * reads as null though the key holds a value, and a removed key is no longer contained.
 */
package com.ky.youke.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    @Test
    public void storesEachTypeAndReadsItBackByTheDefaultsType() {
        Context context = RuntimeEnvironment.getApplication();
        SpUtils.put(context, SpUtils.KEY_NICK_NAME, "nick");
        SpUtils.put(context, SpUtils.KEY_ID, 7);
        SpUtils.put(context, SpUtils.KEY_SEX, true);
        SpUtils.put(context, SpUtils.KEY_MONEY, 2.5f);
        SpUtils.put(context, SpUtils.KEY_BIRTH_TIME, 99L);
        // A StringBuilder is stored and must read back as the text "street".
        SpUtils.put(context, SpUtils.KEY_ADDRESS, new StringBuilder("street"));

        assertEquals("nick", SpUtils.get(context, SpUtils.KEY_NICK_NAME, ""));
        assertEquals(7, SpUtils.get(context, SpUtils.KEY_ID, -1));
        assertEquals(true, SpUtils.get(context, SpUtils.KEY_SEX, false));
        assertEquals(2.5f, SpUtils.get(context, SpUtils.KEY_MONEY, 0f));
        assertEquals(99L, SpUtils.get(context, SpUtils.KEY_BIRTH_TIME, 0L));
        assertEquals("street", SpUtils.get(context, SpUtils.KEY_ADDRESS, ""));
        // With a null default the stored 7 is not returned: get gives null.
        assertNull(SpUtils.get(context, SpUtils.KEY_ID, null));

        SpUtils.remove(context, SpUtils.KEY_ID);
        assertFalse(SpUtils.contains(context, SpUtils.KEY_ID));
    }
}
