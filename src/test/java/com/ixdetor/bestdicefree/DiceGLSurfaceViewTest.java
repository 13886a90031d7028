/*
 * Tests how DiceGLSurfaceView picks an EGL config and turns touches into die drags, table changes
 * and the die menu. The static helpers build and dispatch MotionEvents on the test thread;
 * BestDiceTest uses them as well. Die positions are checked only through longPress, because a menu
 * opens only over a die and m_dieindex then names that die. Time between events is advanced on the
 * main looper with idleFor.
 */
package com.ixdetor.bestdicefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.gl.PhoneEGL;

@RunWith(RobolectricTestRunner.class)
public class DiceGLSurfaceViewTest {

    // Dispatches one event now, with pointer i at (xy[2i], xy[2i+1]).
    static void touch(View view, int action, float... xy) {
        // Each pointer takes two values, so an odd trailing value is dropped by the integer
        // division.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for(int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Ids follow the array order, so each pointer's index equals its id.
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long time = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(time, time, action, ids.length, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        // Once the event is recycled it returns to the pool and must not be touched again.
        e.recycle();
    }

    static void doubleTap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        // The 100 ms gap is well under Android's default double-tap timeout of 300 ms, so the two
        // taps count as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
    }

    // Returns the menu that a long press at (x, y) opens, or null.
    static Dialog longPress(BestDice activity, float x, float y) {
        // Reset so that a null result means this press opened no dialog, not that none was ever
        // opened.
        ShadowDialog.reset();
        touch(activity.m_glview, MotionEvent.ACTION_DOWN, x, y);
        // Holding for one second is longer than Android's default long-press timeout of 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(activity.m_glview, MotionEvent.ACTION_UP, x, y);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theViewChoosesTheBestRatedConfig() {
        DiceGLSurfaceView view = RunBestDice.start().get().m_glview;
        PhoneEGL egl = new PhoneEGL();
        // mEGLConfigChooser is GLSurfaceView's own field, so this checks that the view installed
        // itself as its config chooser.
        assertSame(view, ReflectionHelpers.getField(view, "mEGLConfigChooser"));

        // Preset to false so that the assertion below shows chooseConfig set it.
        ReflectionHelpers.setField(view, "m_has_stencil", false);
        // CONFIGS[3] is the only entry with 8-bit alpha, 24-bit depth and a stencil, and it is
        // expected to be chosen over every other.
        assertSame(PhoneEGL.CONFIGS[3], view.chooseConfig(egl, null));
        assertTrue((Boolean) ReflectionHelpers.getField(view, "m_has_stencil"));

        // RGB888 with and without alpha rate the same: the first in EGL's order stays
        assertSame(PhoneEGL.CONFIGS[2], view.findWantedConfig(egl, null, 5, 6, 6, 6, 5, 5, 0, 0, 16, 16, 0, 0));
        // The same request with its first two values raised to 9 is expected to throw, not to
        // return null.
        assertThrows(IllegalArgumentException.class,
                     () -> view.findWantedConfig(egl, null, 9, 9, 6, 6, 5, 5, 0, 0, 16, 16, 0, 0));
    }

    @Test
    public void everyPointerDragsTheDieItHolds() {
        BestDice activity = RunBestDice.start().get();
        View view = activity.m_glview;
        // the dice stand at (160, 400) and (320, 400), 120 wide; (40, 40) is empty
        touch(view, MotionEvent.ACTION_DOWN, 160, 400);
        touch(view, MotionEvent.ACTION_MOVE, 160, 600);
        touch(view, MotionEvent.ACTION_UP, 160, 600);
        // Die 0 must have followed the drag from y 400 to y 600, leaving its old spot empty.
        assertNull(longPress(activity, 160, 400));
        assertNotNull(longPress(activity, 160, 600));
        assertEquals(0, activity.m_dieindex);

        // The pointer index sits above ACTION_POINTER_INDEX_SHIFT (8), so pointer 1 going down is
        // ACTION_POINTER_DOWN (5) | 0x100, which is 0x105.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first pointer lands on empty table, so only pointer 1 holds a die, and the move must
        // drag die 1 by its own coordinates.
        touch(view, MotionEvent.ACTION_DOWN, 40, 40);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, 40, 40, 320, 400);
        touch(view, MotionEvent.ACTION_MOVE, 40, 40, 320, 200);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, 40, 40, 320, 200);
        touch(view, MotionEvent.ACTION_UP, 40, 40);
        assertNull(longPress(activity, 320, 400));
        assertNotNull(longPress(activity, 320, 200));
        assertEquals(1, activity.m_dieindex);

        touch(view, MotionEvent.ACTION_DOWN, 320, 200);
        touch(view, MotionEvent.ACTION_CANCEL, 320, 200);
        // After the cancel, this move must not drag, so die 1 stays at (320, 200).
        touch(view, MotionEvent.ACTION_MOVE, 320, 700);
        assertNotNull(longPress(activity, 320, 200));
    }

    @Test
    public void aDoubleTapMovesToTheNextTable() {
        doubleTap(RunBestDice.start().get().m_glview);
        // The table index starts at 0, so one double tap is expected to make it 1.
        assertEquals(1, BestDice.nativeGetActiveTable());
    }

    @Test
    public void removeTakesTheDieOffTheTable() {
        BestDice activity = RunBestDice.start().get();
        AlertDialog menu = (AlertDialog) longPress(activity, 160, 400);
        assertEquals("Die", shadowOf(menu).getTitle());
        // Item 0 is "Remove", and onContextItemSelected removes the die stored in m_dieindex by
        // the long press.
        shadowOf(menu.getListView()).performItemClick(0);

        assertNull(longPress(activity, 160, 400));
        // Set to -1 so that the 0 below proves this press set it; after the removal, the die that
        // was index 1 is expected to become index 0.
        activity.m_dieindex = -1;
        assertNotNull(longPress(activity, 320, 400));
        assertEquals(0, activity.m_dieindex);
    }
}
