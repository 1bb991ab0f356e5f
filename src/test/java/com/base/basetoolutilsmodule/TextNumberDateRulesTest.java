package com.base.basetoolutilsmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.base.basetoolutilsmodule.density.DateFormatter;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.density.NumberFormatUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TextNumberDateRulesTest {

    @Test
    public void stringRules() {
        assertTrue(StringUtils2.isEmpty(null));
        assertTrue(StringUtils2.isEmpty(""));
        assertFalse(StringUtils2.isEmpty(" "));
        assertFalse(StringUtils2.isNotBlank(" \n"));
        assertTrue(StringUtils2.isEqual(null, null));
        assertFalse(StringUtils2.isEqual("a", null));
        assertEquals("制作失败", StringUtils2.orDefault("", "制作失败"));
        assertEquals("m4a", StringUtils2.getOrDefault(null, "m4a"));
        assertEquals("name", StringUtils2.firstNotEmpty(null, "", "name", "title"));
        assertEquals("a/b/c", StringUtils2.join(new String[]{"a", null, "b", "c"}, "/"));
        assertTrue(StringUtils2.isPhoneNumber("13800138000"));
        assertFalse(StringUtils2.isPhoneNumber("23800138000"));
        assertFalse(StringUtils2.isPhoneNumber("1380013800"));
        assertFalse(StringUtils2.isValid("null"));
        assertTrue(StringUtils2.isPatternFile("/data/files/jy_bg_textures/t3.png"));
        assertFalse(StringUtils2.isPatternFile("/sdcard/DCIM/t3.png"));
    }

    @Test
    public void numbersRoundHalfUp() {
        assertEquals(2.35, NumberFormatUtils.round(2.345, 2), 0);
        assertEquals(1.01f, NumberFormatUtils.round(1.005f, 2), 0);
        assertEquals(3.0, NumberFormatUtils.formatDecimal(2.999, 2), 0);
    }

    @Test
    public void datesUseTheGivenOrDefaultPattern() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 9, 7, 0);
        assertEquals("2024-03-05 09:07", DateFormatter.format(c.getTime()));
        assertEquals("03-05 09.07.00", DateFormatter.format(c.getTimeInMillis(), "MM-dd HH.mm.ss"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void densityConversionsRound() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(30, DensityUtils.dp2px(context, 10));
        assertEquals(2, DensityUtils.dpToPx(context, 0.5f));
        assertEquals(10, DensityUtils.px2dp(context, 30));
        assertEquals(1080, DensityUtils.getScreenWidth(context));
        assertEquals(540, DensityUtils.getEdgeOffset(context));
    }
}
