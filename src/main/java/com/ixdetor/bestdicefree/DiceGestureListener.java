/*
 * Turns recognised gestures into native calls. A single tap or double tap passes its first-pointer
 * coordinates to native code. A long press asks native code for the die under the finger and, if
 * there is one, stores its index on the activity and opens the activity's context menu for the GL
 * view.
 */
package com.ixdetor.bestdicefree;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DiceGestureListener  extends GestureDetector.SimpleOnGestureListener {
    
    private BestDice m_context;

    public DiceGestureListener(BestDice context) {
        m_context = context;
    }

   
    @Override
    public void onLongPress(MotionEvent e) {
        int dieindex = nativeGetDie(e.getX(0), e.getY(0));
        // A negative index means no die was hit, and no menu is opened.
        if(dieindex >= 0) {
            m_context.m_dieindex = dieindex;
            m_context.openContextMenu(m_context.m_glview);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        nativeSingleTap(e.getX(0), e.getY(0));
        // Returning false reports the tap as unhandled. This one and onDoubleTap both do so.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        nativeDoubleTap(e.getX(0), e.getY(0));
        return false;
    }

    private static native void nativeDoubleTap(float x, float y);
    private static native void nativeSingleTap(float x, float y);
    private static native int nativeGetDie(float x, float y);
}
