/*
 * Answers config choice and size queries from the fixed CONFIGS table and ignores the display
 * argument, so the null display passed by the tests works here, unlike on a real EGL, which
 * rejects a display that was not initialized.
 */
package stubs.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for a phone's EGL, which Robolectric can't load: it offers a few fixed configs to choose
 * from and query. Every other call throws.
 */
public class PhoneEGL implements EGL10 {

    private static final int[] SIZES = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
                                         EGL_DEPTH_SIZE, EGL_STENCIL_SIZE };

    public static class Config extends EGLConfig {
        public final int[] m_sizes;  // in the order of SIZES

        Config(int... sizes) {
            m_sizes = sizes;
        }
    }

    public static final Config[] CONFIGS = {
        new Config(5, 6, 5, 0, 16, 0),
        new Config(5, 6, 5, 0, 16, 8),
        new Config(8, 8, 8, 0, 16, 0),
        new Config(8, 8, 8, 8, 24, 8),
        new Config(5, 6, 5, 0, 0, 0),
    };

    private static int sizeIndex(int attribute) {
        for(int i = 0; i < SIZES.length; i++)
            if(SIZES[i] == attribute)
                return i;
        return -1;
    }

    /** Matches the configs that meet every *_SIZE minimum; other attributes are ignored. */
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
        int count = 0;
        // Matches come back in the order of CONFIGS, not sorted as a real EGL sorts its results.
        for(Config config : CONFIGS) {
            boolean matches = true;
            for(int i = 0; attrib_list[i] != EGL_NONE; i += 2) {
                int index = sizeIndex(attrib_list[i]);
                if(index >= 0 && config.m_sizes[index] < attrib_list[i + 1])
                    matches = false;
            }
            if(matches && configs == null)
                count++;
            else if(matches && count < config_size)
                configs[count++] = config;
        }
        num_config[0] = count;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        int index = sizeIndex(attribute);
        // Only the six sizes are answered; a real EGL also answers attributes such as
        // EGL_CONFIG_ID, for which this stub gives false.
        if(index < 0)
            return false;
        value[0] = ((Config) config).m_sizes[index];
        return true;
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not offered by the EGL stand-in");
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { throw unsupported(); }
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) { throw unsupported(); }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { throw unsupported(); }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { throw unsupported(); }
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) { throw unsupported(); }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { throw unsupported(); }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { throw unsupported(); }
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { throw unsupported(); }
    public EGLContext eglGetCurrentContext() { throw unsupported(); }
    public EGLDisplay eglGetCurrentDisplay() { throw unsupported(); }
    public EGLSurface eglGetCurrentSurface(int readdraw) { throw unsupported(); }
    public EGLDisplay eglGetDisplay(Object native_display) { throw unsupported(); }
    public int eglGetError() { throw unsupported(); }
    public boolean eglInitialize(EGLDisplay display, int[] major_minor) { throw unsupported(); }
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { throw unsupported(); }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { throw unsupported(); }
    public String eglQueryString(EGLDisplay display, int name) { throw unsupported(); }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { throw unsupported(); }
    public boolean eglReleaseThread() { throw unsupported(); }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { throw unsupported(); }
    public boolean eglTerminate(EGLDisplay display) { throw unsupported(); }
    public boolean eglWaitGL() { throw unsupported(); }
    public boolean eglWaitNative(int engine, Object bindTarget) { throw unsupported(); }
}
