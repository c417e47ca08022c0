/*
 * Drives the configuration hint screen through Robolectric in its two launch modes. Launched with
 * the "isDispNext" extra, it expects a six-page pager with one indicator dot per page. Exactly one
 * dot is highlighted, and the highlight follows the current page. A visible Done button finishes
 * the activity. Launched without extras, as the drawer does, it expects Done to be hidden and the
 * automatic-hint preference to be switched off. Each test starts from process state cleared by
 * TestSupport, so a preference written in one test cannot change the next.
 */
package com.renrinix.timetracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.renrinix.timetracker.R;
import com.renrinix.timetracker.TestSupport;

import app.prefs.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationHintActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
    }

    /**
     * A dot counts as highlighted only when its ImageView drawable was created from
     * page_indicator_02, so any other resource yields false. Robolectric's drawable shadow records
     * the resource id the drawable came from, and that id is what gets compared.
     */
    private static boolean highlighted(LinearLayout dots, int index) {
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId()
                == R.drawable.page_indicator_02;
    }

    @Test
    public void openedFromConfigurationItPagesSixHintsAndDoneCloses() {
        // This extra selects the configuration launch mode; the second test builds the activity
        // without it to reach the other branch.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigurationHintActivity.class)
                .putExtra("isDispNext", true);
        ConfigurationHintActivity activity = Robolectric.buildActivity(ConfigurationHintActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPagerSliderImage);
        LinearLayout dots = activity.findViewById(R.id.viewPagerCountDots);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        assertTrue(highlighted(dots, 0));

        // Idling after the page change lets the pager's change callback run on the main looper
        // before the dots are read.
        pager.setCurrentItem(3);
        TestSupport.idle();
        for (int i = 0; i < 6; i++) {
            // Only index 3 may be highlighted; the message names the dot that failed.
            assertEquals("dot " + i, i == 3, highlighted(dots, i));
        }

        View done = activity.findViewById(R.id.btnDone);
        assertEquals(View.VISIBLE, done.getVisibility());
        // isFinishing turning true shows the click called finish() on the activity.
        done.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedFromTheDrawerItHasNoDoneAndStopsTheAutomaticHint() {
        ConfigurationHintActivity activity = Robolectric.buildActivity(ConfigurationHintActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btnDone).getVisibility());
        // Merely opening the screen without the extra clears isDispHint, with no further user
        // action.
        assertFalse(AppPreferences.getInstance(activity).isDispHint());
    }
}
