/*
 * Drives TextPaintHelper through a stub ViewCallback that counts invalidations and records state
 * changes. It applies the Headline6 appearance and checks that the paint's text size equals 20sp
 * in pixels. It then checks that the measured width is cached: a longer string returns the same
 * width until setNeedsMeasure(true) forces a new measurement.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;

import com.google.android.material.resources.TextAppearance;
import com.renrinix.timetracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextPaintHelperTest {

    @Test
    public void appliesAppearanceAndCachesWidthUntilMarkedStale() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        // These are one-element arrays because the anonymous callback can capture only effectively
        // final locals, yet it must change these values.
        int[] invalidations = {0};
        boolean[] stateChanged = {false};
        TextPaintHelper.ViewCallback view = new TextPaintHelper.ViewCallback() {
            @Override
            public void invalidate() {
                invalidations[0]++;
            }

            @Override
            public int[] getState() {
                return new int[0];
            }

            @Override
            public boolean onStateChange(int[] state) {
                stateChanged[0] = true;
                return false;
            }
        };
        TextPaintHelper helper = new TextPaintHelper(view);

        helper.setTextAppearance(new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Headline6), context);

        // 20sp is converted with the test display's metrics, so the check holds at any density.
        float headline6 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics());
        assertEquals(headline6, helper.getTextPaint().getTextSize(), 0.01f);
        assertTrue(invalidations[0] > 0);
        assertTrue(stateChanged[0]);

        float shortWidth = helper.getTextWidth("Time");
        assertTrue(shortWidth > 0);
        // The match is exact because the width measured for "Time" is returned again; the longer
        // text is not measured.
        assertEquals(shortWidth, helper.getTextWidth("Time Tracker"), 0f);
        helper.setNeedsMeasure(true);
        assertTrue(helper.getTextWidth("Time Tracker") > shortWidth);
    }
}
