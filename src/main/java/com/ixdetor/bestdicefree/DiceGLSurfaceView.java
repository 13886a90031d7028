/*
 * Picks the EGL configuration for a GL surface and sends touch input to native code. When the GL
 * thread asks for a config, chooseConfig lists every config that meets the minimum channel sizes,
 * rates each one by how far it goes past them, up to the wanted sizes, keeps the best, and records
 * whether that config has stencil bits. Each touch event goes first to a gesture detector. Then,
 * for the native layer, come all pointer positions, followed by a down, up or cancel notice.
 */
package com.ixdetor.bestdicefree;

import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class DiceGLSurfaceView extends GLSurfaceView implements GLSurfaceView.EGLConfigChooser {

    public DiceRenderer m_renderer;
    private GestureDetector m_gesture_detector;
    /**
     * Starts as the constructor argument, then is replaced by whether the chosen config really has
     * stencil bits once chooseConfig runs on the GL thread.
     */
    private boolean m_has_stencil;


    /**
     * use_stencil is unboxed on assignment, so passing null throws.
     */
    public DiceGLSurfaceView(BestDice context, Boolean use_stencil) {
        super(context);
        // Has to be set before setRenderer. Once a renderer is set, GLSurfaceView no longer
        // accepts a chooser.
        setEGLConfigChooser(this);
        m_renderer = new DiceRenderer(context);
        setRenderer(m_renderer);
        m_gesture_detector = new GestureDetector(context, new DiceGestureListener(context));

        m_has_stencil = use_stencil;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Arguments come in minimum/wanted pairs per channel: red, green, blue, alpha, depth,
        // stencil. A config with 8-8-8 colour, 16 depth and 8 stencil rates
        // min(3,2)+min(2,1)+min(3,2)+8 = 13. A 5-6-5 config without stencil rates 0, so stencil
        // outweighs extra colour bits.
        EGLConfig config = findWantedConfig(egl, display, 5, 7, 6, 7, 5, 7, 0, 0, 8, 8, 0, 8);
        m_has_stencil = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0) > 0;
        return config;
    }

    /**
     * Each plain letter is the minimum size passed to EGL. Each w-prefixed partner is the size
     * past which extra bits stop adding to the rating. Throws IllegalArgumentException when
     * nothing matches. On ties, the first config EGL returned wins.
     */
    public EGLConfig findWantedConfig(EGL10 egl, EGLDisplay display, int r, int wr, int g, int wg, int b, int wb,
                                      int a, int wa, int d, int wd, int s, int ws)
    {
        EGLConfig best_config = null;
        int[] num_config = new int[1];
        // start below any possible rating so a matching config is always picked
        int highest_rating = -1;
        int[] configAttribs  = new int[] {
            EGL10.EGL_RED_SIZE,      r,
            EGL10.EGL_GREEN_SIZE,    g,
            EGL10.EGL_BLUE_SIZE,     b,
            EGL10.EGL_ALPHA_SIZE,    a,
            EGL10.EGL_DEPTH_SIZE,    d,
            EGL10.EGL_STENCIL_SIZE,  s,
            EGL10.EGL_NATIVE_RENDERABLE, 1,
            EGL10.EGL_SURFACE_TYPE,  EGL10.EGL_PIXMAP_BIT | EGL10.EGL_WINDOW_BIT,
            EGL10.EGL_RENDERABLE_TYPE, 1,
            EGL10.EGL_NONE
        };
		
        // This first call passes no array, so EGL only reports how many configs match. The second
        // call fills an array of exactly that size.
        egl.eglChooseConfig(display, configAttribs, null, 0, num_config);
        int numConfigs = num_config[0];
		
        if (numConfigs <=0){
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configAttribs, configs, numConfigs,num_config);
        for(EGLConfig config : configs) {
            int rating = rateConfig(egl, display, r, wr, g, wg, b, wb, a, wa, d, wd, s, ws, config);
            if(rating > highest_rating) {
                highest_rating = rating;
                best_config = config;
            }
        }
        return best_config;
    }

    /**
     * Only channels whose wanted size exceeds the minimum are queried. Each one adds its surplus
     * bits over the minimum, capped at wanted minus minimum.
     */
    public int rateConfig(EGL10 egl, EGLDisplay display, int r, int wr, int g, int wg, int b, int wb, int a, int wa, int d, int wd, int s, int ws, EGLConfig config) {

        int score = 0;
        
        if(wr > r) {
            int _r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            score += Math.min(_r - r, wr - r);
        }

        if(wg > g) {
            int _g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            score += Math.min(_g - g, wg - g);
        }

        if(wb > b) {
            int _b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            score += Math.min(_b - b, wb - b);
        }

        if(wa > a) {
            int _a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
            score += Math.min(_a - a, wa - a);
        }

        if(wd > d) {
            int _d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            score += Math.min(_d - d, wd - d);
        }

        if(ws > s) {
            int _s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            score += Math.min(_s - s, ws - s);
        }
        
        return score;
    }
		
    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
	
        int[] val = new int[1];
        // eglGetConfigAttrib writes into the one-element array and returns false on failure, in
        // which case the default is used instead.
        return egl.eglGetConfigAttrib(display, config, attribute, val) ? val[0] : defaultValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The mask drops the pointer-index bits, so multi-touch down and up events compare equal
        // to the ACTION_POINTER_* constants.
        int actionCode = e.getAction() & MotionEvent.ACTION_MASK;

        // The detector gets every event, including cancels, so long press, tap and double tap are
        // detected alongside the raw tracking below.
        m_gesture_detector.onTouchEvent(e);

        switch( actionCode ) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            // Every pointer's position is pushed before the down or up notice, so native code
            // already has a new pointer's coordinates when it learns the pointer went down.
            for( int i = 0; i < e.getPointerCount(); i++ )
                nativeTouchMove( e.getPointerId(i), e.getX(i), e.getY(i) );
        }

        // For ACTION_DOWN and ACTION_UP these bits are zero, so index 0 is used.
        int actionIndex    = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        if ( MotionEvent.ACTION_DOWN == actionCode ) {
            nativeTouchDown( e.getPointerId(actionIndex) );
        }
        else if ( MotionEvent.ACTION_POINTER_DOWN == actionCode ) {
            nativeTouchDown( e.getPointerId(actionIndex) );
        }
        else if ( MotionEvent.ACTION_UP == actionCode ) {
            nativeTouchUp( e.getPointerId(actionIndex) );
        }
        else if ( MotionEvent.ACTION_POINTER_UP == actionCode ) {
            nativeTouchUp( e.getPointerId(actionIndex) );
        }
        else if( MotionEvent.ACTION_CANCEL == actionCode ) {
            nativeTouchCancel();
        }

        // Returning true consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private static native void nativeTouchDown( int pointerId );
    private static native void nativeTouchUp( int pointerId );
    private static native void nativeTouchMove( int pointerId, float x, float y );
    private static native void nativeTouchCancel();
};
