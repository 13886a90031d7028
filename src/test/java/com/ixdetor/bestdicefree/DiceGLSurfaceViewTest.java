package com.ixdetor.bestdicefree;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.gl.PhoneEGL;

@RunWith(RobolectricTestRunner.class)
public class DiceGLSurfaceViewTest {

    @Test
    public void theViewChoosesTheBestRatedConfig() {
        DiceGLSurfaceView view = RunBestDice.start().get().m_glview;
        PhoneEGL egl = new PhoneEGL();
        assertSame(view, ReflectionHelpers.getField(view, "mEGLConfigChooser"));

        ReflectionHelpers.setField(view, "m_has_stencil", false);
        assertSame(PhoneEGL.CONFIGS[3], view.chooseConfig(egl, null));
        assertTrue((Boolean) ReflectionHelpers.getField(view, "m_has_stencil"));

        // RGB888 with and without alpha rate the same: the first in EGL's order stays
        assertSame(PhoneEGL.CONFIGS[2], view.findWantedConfig(egl, null, 5, 6, 6, 6, 5, 5, 0, 0, 16, 16, 0, 0));
        assertThrows(IllegalArgumentException.class,
                     () -> view.findWantedConfig(egl, null, 9, 9, 6, 6, 5, 5, 0, 0, 16, 16, 0, 0));
    }
}
