package stubs.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GL driver's texture upload: records each level and the bitmap's size against
 * the bound texture name.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {

    // texture name -> {level, width, height} of each upload, in order; names are never reused
    public static final Map<Integer, List<int[]>> s_uploads = new HashMap<>();

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        // Only records the call; unlike GLUtils, nothing is uploaded.
        s_uploads.computeIfAbsent(ShadowGLES10.s_bound, k -> new ArrayList<>())
                 .add(new int[] { level, bitmap.getWidth(), bitmap.getHeight() });
    }
}
