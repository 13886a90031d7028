package stubs.gl;

import android.opengl.GLES10;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GL driver, which Robolectric lacks: hands out texture names, answers the max
 * texture size and records the bound texture. Every other GLES10 call stays a no-op.
 */
@Implements(GLES10.class)
public class ShadowGLES10 {

    private static int s_next_name = 1;  // never reset, so every name is fresh
    static int s_bound;

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for(int i = 0; i < n; i++)
            textures[offset + i] = s_next_name++;
    }

    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        // Always 2048 here; a real driver reports its own limit.
        if(pname == GLES10.GL_MAX_TEXTURE_SIZE)
            params.put(params.position(), 2048);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        s_bound = texture;
    }
}
