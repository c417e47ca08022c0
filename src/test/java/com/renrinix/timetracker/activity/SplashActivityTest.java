/*
 * Resolves the launcher activity from the package manager instead of naming a class, so the test
 * starts whatever the manifest marks as the launcher. It checks that start-up requests
 * WRITE_EXTERNAL_STORAGE. It also checks that the feature pager's header and page indicators
 * follow the page. The launch button must move on to DashboardActivity only once the permission is
 * granted, finishing the splash. The dashboard is finally built from the very intent the splash
 * started and must show today's date.
 */
package com.renrinix.timetracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrinix.timetracker.R;
import com.renrinix.timetracker.TestSupport;

import app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Starts the app from its launcher intent, as a user does, and goes on to the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Returns the resource id the indicator's drawable was created from; comparing it with
     * page_indicator_01 or _02 tells which indicator is current.
     */
    private static int shownIndicator(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherShowsFeaturesAsksForStorageThenOpensTheDashboard() throws Exception {
        TestSupport.resetProcessState();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws at once if the resolved launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling lets posted start-up work, including the permission request, run before it is
        // checked.
        TestSupport.idle();

        // Only the most recent permission request is inspected, and storage must be among its
        // permissions.
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(app.getString(R.string.splash_header1),
                ((TextView) splash.findViewById(R.id.splashHeaderText)).getText().toString());
        ViewPager pager = splash.findViewById(R.id.featurePager);
        // The ninth splash item on the first page shows element 8 of splash_tasks_array, since the
        // array is zero-based.
        TextView ninthItem = pager.getChildAt(0).findViewById(R.id.splashItem9).findViewById(R.id.txtVwSplashTxt);
        assertEquals(app.getResources().getStringArray(R.array.splash_tasks_array)[8], ninthItem.getText().toString());
        // On page 0, the first indicator is the highlighted one.
        assertEquals(R.drawable.page_indicator_02, shownIndicator(splash, R.id.imageViewPageInd1));

        // Moving to page 2 switches the header to splash_header2 and moves the highlight from the
        // first indicator to the third.
        pager.setCurrentItem(2);
        TestSupport.idle();
        assertEquals(app.getString(R.string.splash_header2),
                ((TextView) splash.findViewById(R.id.splashHeaderText)).getText().toString());
        assertEquals(R.drawable.page_indicator_01, shownIndicator(splash, R.id.imageViewPageInd1));
        assertEquals(R.drawable.page_indicator_02, shownIndicator(splash, R.id.imageViewPageInd3));

        // Without the permission the button asks again and stays here.
        splash.findViewById(R.id.launcherBtn).performClick();
        // Drains every intent started by the click; each must have no component, so nothing was
        // started by class, the dashboard included.
        for (Intent asked; (asked = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertEquals(null, asked.getComponent());
        }

        // Granting on the application's shadow makes the splash's next permission check succeed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.findViewById(R.id.launcherBtn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from next keeps whatever extras the splash put on the intent.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals(AppUtil.getCurrentDateString(),
                ((TextView) dashboard.findViewById(R.id.txtVwCurrentDate)).getText().toString());
    }
}
