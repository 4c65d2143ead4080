/*
 * Tests the banner helpers under Robolectric, using an empty FrameLayout set as a fresh activity's
 * content. A minimal TextBanner subclass is shown either in a ViewStub or added with a slide
 * animation. The tests check the banner's text and minimum height, what happens with a finishing
 * activity, the timed slide-out, and the effect of animations being turned off. A final test reads
 * FallbackAdLoader's static index through reflection.
 */
package com.mivorio.dev86290.app246333;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    /**
     * Smallest concrete banner: it inflates the platform's one-line list item, is always enabled,
     * and puts fixed text into the inflated TextView; each test picks its stub id.
     */
    static final class TextBanner extends AnimatedBanner {
        final int stubId;

        TextBanner(int stubId) {
            this.stubId = stubId;
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected int getStubId() {
            return stubId;
        }

        @Override
        protected boolean isEnabled() {
            return true;
        }

        @Override
        protected boolean onViewInflated(View view) {
            ((TextView) view).setText("banner");
            return true;
        }
    }

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Each stub gets a newly generated id so the banner can look it up. Because root starts empty,
     * the stub sits at index 0.
     */
    private ViewStub addStub() {
        ViewStub stub = new ViewStub(activity);
        stub.setId(View.generateViewId());
        root.addView(stub);
        return stub;
    }

    @Test
    public void bannerShowsInItsStubWithMinimumHeight() {
        ViewStub stub = addStub();
        assertTrue(new TextBanner(stub.getId()).showInStub(activity));
        // The inflated banner replaces the stub at index 0. Its minimum height is 50 dp in pixels;
        // at density 2.0 that would be 100.
        TextView banner = (TextView) root.getChildAt(0);
        assertEquals("banner", banner.getText().toString());
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getMinimumHeight());
    }

    @Test
    public void finishingActivityGetsNoBannerAndTheStubIsHidden() {
        ViewStub stub = addStub();
        // Finishing first makes showInStub return false, so the stub is never inflated and is left
        // in place with GONE visibility.
        activity.finish();
        assertFalse(new TextBanner(stub.getId()).showInStub(activity));
        assertSame(stub, root.getChildAt(0));
        assertEquals(View.GONE, stub.getVisibility());
    }

    @Test
    public void addedBannerSlidesAwayAfterTwentySecondsEitherWay() {
        // Each direction's banner is still visible at 19 s and gone by 21 s. Hidden banners stay
        // attached, so the final count of 2 is one banner per direction.
        for (SlideDirection direction : SlideDirection.values()) {
            assertTrue(new TextBanner(0).addWithAnimation(activity, root, direction));
            View banner = root.getChildAt(root.getChildCount() - 1);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(19));
            assertEquals(View.VISIBLE, banner.getVisibility());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(direction.name(), View.GONE, banner.getVisibility());
        }
        assertEquals(2, root.getChildCount());
    }

    @Test
    public void bannerStaysWhenAnimationsAreOff() {
        // A transition animation scale of 0 turns animations off; the banner then stays visible
        // even after 30 s.
        Settings.Global.putFloat(activity.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 0f);
        assertTrue(new TextBanner(0).addWithAnimation(activity, root, SlideDirection.UP));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
    }

    @Test
    public void fallbackLoaderLeavesContainerUntouchedAndItsIndexResets() throws Exception {
        // The static fallbackIndex is read through reflection, which is why getInt takes null
        // instead of an instance.
        Field index = FallbackAdLoader.class.getDeclaredField("fallbackIndex");
        index.setAccessible(true);
        FallbackAdLoader loader = new FallbackAdLoader();
        TextView content = new TextView(activity);
        root.addView(content);
        int start = index.getInt(null);
        for (int i = 0; i < 9; i++) {
            loader.loadFallbackAd(root);
        }
        // Nine calls with root and one with null advance the index by exactly 9, so the null call
        // leaves it alone. Root also keeps only its original child.
        loader.loadFallbackAd(null);
        assertEquals(start + 9, index.getInt(null));
        assertEquals(1, root.getChildCount());
        assertSame(content, root.getChildAt(0));
        loader.resetFallbackIndex();
        assertEquals(0, index.getInt(null));
    }
}
