package com.base.basemodule.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.base.basemodule.app.AppContextHolder;
import com.base.basemodule.model.BaseResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {

    @Before
    public void setUp() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        // the singleton outlives each test's application: start from this one's preferences
        java.lang.reflect.Field instance = DataCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void valuesRoundTripAndAreSharedByEveryInstance() {
        DataCache cache = DataCache.getInstance();
        cache.putBoolean("isNotFirstExport", true);
        cache.putInt("FUN_IMAGE_FIX_TRY_COUNT", 3);
        cache.putLong("isOutOfExportTime", 1700000000123L);
        cache.putString("token", "abc");
        BaseResponse response = new BaseResponse();
        response.msg = "ok";
        cache.put("BaseResponseHome", response);

        DataCache other = new DataCache();
        assertTrue(other.getBoolean("isNotFirstExport"));
        assertEquals(3, other.getInt("FUN_IMAGE_FIX_TRY_COUNT"));
        assertEquals(1700000000123L, other.getLong("isOutOfExportTime"));
        assertEquals("abc", other.getString("token"));
        assertEquals("ok", other.getObject("BaseResponseHome", BaseResponse.class).msg);
        assertEquals("ok", other.getCache("BaseResponseHome", BaseResponse.class).msg);
    }

    @Test
    public void missingValuesReadAsDefaultsAndTypesConvert() {
        DataCache cache = DataCache.getInstance();
        assertFalse(cache.getBoolean("never"));
        assertEquals(0, cache.getInt("never"));
        assertNull(cache.getObject("never", BaseResponse.class));

        // a count stored through put(key, Long) is read back with getInt
        cache.put("isMaterialLibLookTime", 2L);
        assertEquals(2, cache.getInt("isMaterialLibLookTime"));

        assertTrue(cache.contains("isMaterialLibLookTime"));
        cache.remove("isMaterialLibLookTime");
        assertFalse(cache.contains("isMaterialLibLookTime"));
    }
}
