package com.mivorio.dev86290.app246333;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zoomable image view driven by its gesture listeners. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {
    private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private final ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication());
    private long downTime;
    private long time;

    /** One touch event with a pointer at each (x, y) pair. */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time = Math.max(time + 50, SystemClock.uptimeMillis());
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = time;
        }
        view.onTouchEvent(MotionEvent.obtain(downTime, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void doubleTap() {
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 200, 200);
            touch(MotionEvent.ACTION_UP, 200, 200);
        }
        settle();
    }

    /** Two fingers about (200, 200) moving from span `from` to span `to`; lifted when lift is set. */
    private void pinch(int from, int to, boolean lift) {
        touch(MotionEvent.ACTION_DOWN, 200 - from / 2f, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 200 - from / 2f, 200, 200 + from / 2f, 200);
        for (int span = from; span != to; span += Integer.signum(to - from) * 50) {
            touch(MotionEvent.ACTION_MOVE, 200 - span / 2f, 200, 200 + span / 2f, 200);
        }
        if (lift) {
            touch(MotionEvent.ACTION_POINTER_UP | POINTER_1, 200 - to / 2f, 200, 200 + to / 2f, 200);
            touch(MotionEvent.ACTION_UP, 200 - to / 2f, 200);
            settle();
        }
    }

    private void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private float translateX() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void zoomsWithinItsLimitsPansWhenZoomedAndResets() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Before layout the bitmap waits for the view's size.
        view.setImageBitmapReset(bitmap, 0, false);
        view.layout(0, 0, 400, 400);
        assertEquals(1f, view.getScale(), 0.001f);
        assertEquals(4f, view.getMaxZoom(), 0.001f);
        assertEquals(0f, translateX(), 0.001f);

        // Double taps: 2, the maximum, then back to 1.
        doubleTap();
        assertEquals(2f, view.getScale(), 0.001f);
        doubleTap();
        assertEquals(4f, view.getScale(), 0.001f);
        doubleTap();
        assertEquals(1f, view.getScale(), 0.001f);

        // Scrolling pans only when zoomed, and only as far as the bitmap reaches.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        settle();
        assertEquals(0f, translateX(), 0.001f);
        doubleTap();
        assertEquals(-200f, translateX(), 0.001f);
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        assertEquals(-300f, translateX(), 0.001f);
        // Lifting while moving flings on, up to the bitmap's right edge.
        touch(MotionEvent.ACTION_UP, 0, 200);
        settle();
        assertTrue(translateX() < -300f && translateX() >= -400f);

        // Pinching out stops at the maximum; pinching in stops at 0.9 and springs back to 1 on release.
        pinch(200, 1200, true);
        assertEquals(4f, view.getScale(), 0.001f);
        pinch(1200, 200, false);
        assertEquals(0.9f, view.getScale(), 0.001f);
        touch(MotionEvent.ACTION_POINTER_UP | POINTER_1, 100, 200, 300, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        settle();
        assertEquals(1f, view.getScale(), 0.001f);

        // A long press performs the long click.
        int[] longClicks = {0};
        view.setOnLongClickListener(v -> ++longClicks[0] > 0);
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        settle();
        touch(MotionEvent.ACTION_UP, 200, 200);
        assertEquals(1, longClicks[0]);

        doubleTap();
        doubleTap();
        view.setImageBitmapReset(bitmap, 0, false);
        assertEquals(1f, view.getScale(), 0.001f);
        assertEquals(0f, translateX(), 0.001f);
        // Reset at the maximum, the next double tap zooms in again.
        doubleTap();
        assertEquals(2f, view.getScale(), 0.001f);
    }
}
