/*
 * Robolectric tests for the analytics session and the about dialog's notice, the cursor-backed
 * fragment pager, and small helpers: a character ring buffer, path resolution, hash folding and
 * cubic easing. The pager test uses a minimal subclass that builds one fragment per cursor row and
 * checks counts, row ids and the fragment-to-id entries kept after instantiation.
 */
package com.mivorio.dev86290.app246333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Builds a plain fragment whose "title" argument is the row's column 1.
     */
    static final class TitlePager extends CursorPagerAdapter {
        TitlePager(FragmentActivity activity, Cursor cursor) {
            super(activity, activity.getSupportFragmentManager(), cursor);
        }

        @Override
        public Fragment getFragment(Context context, Cursor cursor) {
            Bundle args = new Bundle();
            args.putString("title", cursor.getString(1));
            Fragment fragment = new Fragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    private static int aboutNoticeVisibility(Activity activity) {
        AlertDialog dialog = AboutDialogHelper.createAboutDialog(activity);
        dialog.show();
        // The dialog is shown first so its content view exists when the notice is looked up.
        int visibility = dialog.findViewById(R.id.analytics_notice).getVisibility();
        dialog.dismiss();
        return visibility;
    }

    @Test
    public void startSessionInitializesTheTrackerAndTurningAnalyticsOffHidesTheAboutNotice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Analytics.startSession(activity);
        // An event with a null label, sent after the session has started.
        Analytics.trackEvent("c", "a", null);
        assertTrue(Analytics.isInitialized());
        assertEquals(View.VISIBLE, aboutNoticeVisibility(activity));
        // Turning analytics off through the preference both makes isEnabled false and hides the
        // about notice.
        AnalyticsPreferences.setEnabled(activity, false);
        assertFalse(Analytics.isEnabled(activity));
        assertEquals(View.GONE, aboutNoticeVisibility(activity));
    }

    @Test
    public void cursorPagerGivesEachRowsFragmentAndId() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title"});
        cursor.addRow(new Object[] {7, "first"});
        cursor.addRow(new Object[] {42, "second"});
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Fragments are added to the container by its id during instantiation, so it needs one.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        TitlePager pager = new TitlePager(activity, cursor);
        assertEquals(2, pager.getCount());
        // A null cursor counts as no rows.
        assertEquals(0, new TitlePager(activity, null).getCount());
        assertEquals("second", pager.getItem(1).getArguments().getString("title"));
        // Item ids are the rows' _id values, 7 and 42, not their positions.
        assertEquals(7, pager.getItemId(0));
        assertEquals(42, pager.getItemId(1));

        // startUpdate and finishUpdate bracket instantiateItem, which returns the fragment for row
        // 1.
        pager.startUpdate(container);
        Fragment item = (Fragment) pager.instantiateItem(container, 1);
        pager.finishUpdate(container);
        assertEquals("second", item.getArguments().getString("title"));
        // After instantiation the pager records the fragment with its row id, 42.
        Map.Entry entry = (Map.Entry) pager.getEntries().iterator().next();
        assertSame(item, entry.getKey());
        assertEquals(42, entry.getValue());
        // A fragment the pager never made gets POSITION_NONE.
        assertEquals(PagerAdapter.POSITION_NONE, pager.getItemPosition(new Fragment()));
    }

    @Test
    public void smallUtilityRules() {
        CharRingBuffer ring = new CharRingBuffer(3);
        for (char c : "StreamTitle".toCharArray()) {
            ring.addLast(c);
        }
        // After the eleven characters of "StreamTitle", only the last four remain.
        assertEquals("itle", ring.toString());
        assertTrue(ring.endsWith("tle"));
        assertFalse(ring.endsWith("xle"));
        // "Title" is longer than the four characters held, so it cannot match.
        assertFalse(ring.endsWith("Title"));

        // A relative path is resolved against the base file's directory.
        assertEquals("/x/a.png", FileUtils.resolveRelativePath("a.png", "/x/list.xml"));
        // A path with a scheme is returned unchanged.
        assertEquals("FILE:///a.png", FileUtils.resolveRelativePath("FILE:///a.png", "/x/list.xml"));
        // A base with no directory part resolves to an empty string.
        assertEquals("", FileUtils.resolveRelativePath("a.png", "list.xml"));
        assertEquals("/x/", FileUtils.withTrailingSeparator("/x"));
        assertEquals("/x/", FileUtils.withTrailingSeparator("/x/"));

        // Seeded with 17, each value folds in as hash * 37 + value: (629 + 1) * 37 + 2 = 23312.
        int folded = (17 * 37 + 1) * 37 + 2;
        assertEquals(folded, HashUtils.combineHash(17, new int[] {1, 2}));
        // A nested Integer array folds the same as its flattened values.
        assertEquals(folded, HashUtils.combineHash(17, new Object[] {1, new Integer[] {2}}));
        // A null array folds as if it were a single zero, giving 17 * 37 = 629.
        assertEquals(17 * 37, HashUtils.combineHash(17, null));

        assertEquals(0f, Easing.cubicOut(0f, 10f, 2f), 1e-6f);
        // Halfway through a 2 s span toward a change of 10, the value is 10 * (1 - 0.5^3) = 8.75.
        assertEquals(8.75f, Easing.cubicOut(1f, 10f, 2f), 1e-6f);
        assertEquals(10f, Easing.cubicOut(2f, 10f, 2f), 1e-6f);
    }
}
