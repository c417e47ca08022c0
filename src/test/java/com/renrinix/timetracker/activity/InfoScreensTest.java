/*
 * Checks the feedback, more-apps and about screens, which mostly hand off to other apps. Each test
 * clicks a view, then reads through next() the intent Robolectric recorded. Feedback sends a
 * chooser-wrapped mail whose subject joins the chosen type with a fixed string. More apps fills a
 * five-item grid whose items can play a video, open a preview dialog, download or share. About
 * shows the version and opens three external links.
 */
package com.renrinix.timetracker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrinix.timetracker.R;
import com.renrinix.timetracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call removes the intent it returns, so successive calls see successive launches, and
     * null once none are left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedbackSendsTheChosenTypeByMail() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Spinner types = activity.findViewById(R.id.spnrFeedback);
        // Index 1 picks the second feedback type; the expected subject reads the same index from
        // feedback_types_arr.
        types.setSelection(1);
        activity.findViewById(R.id.btnDone).performClick();

        // The started activity is a chooser, and the mail intent itself sits in its EXTRA_INTENT.
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A bare mailto: with ACTION_SENDTO targets mail apps, while the recipient travels in
        // EXTRA_EMAIL.
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(app.getString(R.string.about_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getResources().getStringArray(R.array.feedback_types_arr)[1] + " "
                + app.getString(R.string.about_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSpnrParent).getVisibility());
    }

    @Test
    public void moreAppsPreviewDownloadsFromTheStoreAndPlayIsHiddenWithoutAVideo() {
        OurAppsActivity activity = Robolectric.buildActivity(OurAppsActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridViewItems);
        // The grid adapter holds five apps.
        assertEquals(5, grid.getAdapter().getCount());

        // Listy, second in the grid, has a video; PixMark, fourth, has none.
        View listy = grid.getAdapter().getView(1, null, grid);
        assertEquals(app.getString(R.string.listy_name), ((TextView) listy.findViewById(R.id.txtVwAppTitle)).getText().toString());
        listy.findViewById(R.id.layoutPlay).performClick();
        assertEquals("https://www.youtube.com/watch?v=EXAMPLEVID2", next(activity).getData().toString());
        // A null convertView makes getView inflate a fresh row, so item 3 is checked without any
        // state left from binding item 1.
        assertEquals(View.GONE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.layoutPlay).getVisibility());

        // performItemClick runs the grid's item listener for position 1, like a tap; idling lets
        // the preview dialog show.
        grid.performItemClick(listy, 1, grid.getAdapter().getItemId(1));
        TestSupport.idle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.listy_name),
                ((TextView) preview.findViewById(R.id.txtVwImageTitle)).getText().toString());
        preview.findViewById(R.id.btnDownload).performClick();
        // The preview is bound to item 1, so Download opens that app's store listing.
        assertEquals("market://details?id=com.sampledev.example.listy&hl=en-GB", next(activity).getData().toString());
        preview.findViewById(R.id.layoutShare).performClick();
        // Share also starts a chooser; its inner intent's subject is specific to the previewed
        // app.
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(app.getString(R.string.share_listy_app), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensItsLinks() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The label is the about_version string, a space, then the version name.
        assertEquals(app.getString(R.string.about_version) + " 1.6.1",
                ((TextView) activity.findViewById(R.id.txtVwAppVersion)).getText().toString());
        // links and schemes are parallel arrays. The first link uses its own non-web scheme, while
        // the other two are web links.
        int[] links = {R.id.imgVwFacebook, R.id.imgVwWebsite, R.id.imgVwYouTube};
        String[] schemes = {"fb", "http", "https"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent view = next(activity);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(schemes[i], view.getData().getScheme());
        }
    }
}
