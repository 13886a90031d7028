package com.ixdetor.bestdicefree;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.gl.PhoneEGL;

/**
 * Starts the game: Robolectric launches BestDice as Android does, the disclaimer is accepted, and
 * this class does the GL thread's part, which Robolectric lacks. Run: mvn test -Dtest=RunBestDice
 */
@RunWith(RobolectricTestRunner.class)
public class RunBestDice {

    static ActivityController<BestDice> start() {
        ActivityController<BestDice> controller = Robolectric.buildActivity(BestDice.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // GLSurfaceView's own thread never runs here, so the config is chosen against PhoneEGL and
        // then handed to the renderer by hand.
        EGLConfig config = controller.get().m_glview.chooseConfig(new PhoneEGL(), null);
        DiceRenderer renderer = controller.get().m_glview.m_renderer;
        renderer.onSurfaceCreated(null, config);
        // The tests' touch coordinates, such as dice at (160, 400) and (320, 400), assume this
        // 480x800 surface.
        renderer.onSurfaceChanged(null, 480, 800);
        return controller;
    }

    @Test
    public void run() {
        DiceRenderer renderer = start().get().m_glview.m_renderer;
        for(int i = 0; i < 10; i++)
            renderer.onDrawFrame(null);
    }
}
