/*
 * Drives the GL thread. On surface creation it sets up the native scene, uploads the bundled
 * images as mipmapped textures and registers each GL texture name with native code under a numeric
 * slot. It also reserves five texture names for user-chosen backgrounds, which are filled from
 * content URIs held by the activity. Each frame reloads the active custom background if
 * m_update_uri is set, asks native code to render (stepping when m_do_step is true), and passes
 * the returned impulse to the activity.
 */
package com.ixdetor.bestdicefree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DiceRenderer implements GLSurfaceView.Renderer {

    private BestDice m_context;
    public boolean m_update_uri = false;
    public boolean m_do_step = true;

    public DiceRenderer(BestDice context) {
        m_context = context;
    }

    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        nativeSurfaceCreate();

        // The five background names are created and registered even when no image is set, so
        // native code holds fixed ids that loadCustomBackground can fill in later.
        m_context.m_custom_ground_textures = new int[5];
        GLES10.glGenTextures(5, m_context.m_custom_ground_textures, 0);

        nativeLoadTexture( 500, loadTexture( R.drawable.digits ) );
        nativeLoadTexture( 400, m_context.m_custom_ground_textures[0] );
        nativeLoadTexture( 401, m_context.m_custom_ground_textures[1] );
        nativeLoadTexture( 402, m_context.m_custom_ground_textures[2] );
        nativeLoadTexture( 403, m_context.m_custom_ground_textures[3] );
        nativeLoadTexture( 404, m_context.m_custom_ground_textures[4] );
  
        nativeLoadTexture( 300, loadTexture( R.drawable.blotch ) );
        nativeLoadTexture( 301, loadTexture( R.drawable.speckle ) );
        nativeLoadTexture( 302, loadTexture( R.drawable.stripe ) );
        nativeLoadTexture( 303, loadTexture( R.drawable.cloud ) );

        nativeLoadTexture( 200, loadTexture( R.drawable.numbers ) );
    
        nativeLoadTexture( 100, loadTexture( R.drawable.felt ) );
        nativeLoadTexture( 101, loadTexture( R.drawable.cardboard ) );
        nativeLoadTexture( 102, loadTexture( R.drawable.woodgrain ) );
        nativeLoadTexture( 103, loadTexture( R.drawable.concrete ) );
        nativeLoadTexture( 104, loadTexture( R.drawable.metal ) );

        // load any custom textures
        for(int i=0;i!=5;i++)
            loadCustomBackground( i );

        // clear the update_uri for the GL side
        m_update_uri = false;
    }

    public void onSurfaceChanged(GL10 unused, int w, int h) {
        nativeSurfaceResize(w, h);
    }

    public void onDrawFrame(GL10 unused) {

        // Only the active table's background is reloaded, and the flag is cleared afterwards.
        if(m_update_uri) {
            loadCustomBackground( BestDice.nativeGetActiveTable() );
            m_update_uri = false;
        }

        float impulse = nativeRender( m_do_step );

        m_context.handleImpulse(impulse);
    }


    /**
     * bgid indexes both m_custom_bg_uris and m_custom_ground_textures, so it must be 0 to 4. A
     * null URI leaves the texture as it is. Any exception while opening, decoding or uploading
     * ends the load without a report.
     */
    public void loadCustomBackground(int bgid) {

        if( m_context.m_custom_bg_uris[bgid] != null ) {
            try {
                // load the image at full resolution
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Turning off density scaling decodes at the image's real pixel size. It is
                // resized to a fixed square right after anyway.
                opts.inScaled = false;

                InputStream is = m_context.getContentResolver().openInputStream( m_context.m_custom_bg_uris[bgid] );
                Bitmap temp = BitmapFactory.decodeStream( is, null, opts );
                is.close();
                Matrix flip = new Matrix();
                flip.postScale(1f, -1f);

                // query for the max texture size
                IntBuffer max_tex_size_buff = IntBuffer.allocate( 1 );
                GLES10.glGetIntegerv( GL10.GL_MAX_TEXTURE_SIZE, max_tex_size_buff );
                int max_tex_size = max_tex_size_buff.get( 0 );

                // reduce the size of the texture
                int tex_w = Math.min( max_tex_size, 256 );
                // The image is always forced to a square of 256, or of the GL maximum if that is
                // smaller. With a 2048 limit, any photo becomes 256x256.
                int tex_h = Math.min( max_tex_size, 256 );

                Bitmap bmpa = Bitmap.createScaledBitmap(temp, tex_w, tex_h, true);
                if (bmpa != temp)
                    temp.recycle();

                // The bitmap is flipped vertically because GL texture rows start at the bottom
                // while bitmap rows start at the top.
                Bitmap bmpb = Bitmap.createBitmap(bmpa, 0, 0, tex_w, tex_h, flip, true);

                if (bmpb != bmpa)
                    bmpa.recycle();

                GLES10.glBindTexture(GL10.GL_TEXTURE_2D, m_context.m_custom_ground_textures[bgid] );

                GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
                GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                loadMipTexture(bmpb);

            } catch (Exception e) {
            }
        }

    }

    /**
     * Keeps the resource's own size, clamped per side to the GL maximum. A 1024x512 image with a
     * 512 limit becomes 512x512.
     */
    public int loadTexture(int resource) {
 
        int id = newTextureID();
		 
        Bitmap bmp = null;
        Matrix flip = new Matrix();
        flip.postScale(1f, -1f);

        // query for the max texture size
        IntBuffer max_tex_size_buff = IntBuffer.allocate( 1 );
        GLES10.glGetIntegerv( GL10.GL_MAX_TEXTURE_SIZE, max_tex_size_buff );
        int max_tex_size = max_tex_size_buff.get( 0 );
 
        InputStream is = m_context.getResources().openRawResource(resource);
        Bitmap temp = BitmapFactory.decodeStream(is);
        try {
            is.close();
        }catch(IOException e) {
        }

        int tex_w = Math.min( max_tex_size, temp.getWidth() );
        int tex_h = Math.min( max_tex_size, temp.getHeight() );

        Bitmap bmpa = Bitmap.createScaledBitmap(temp, tex_w, tex_h, true);
        // createScaledBitmap can return the same instance when the size does not change, so the
        // source is recycled only if a new bitmap came back.
        if (bmpa != temp)
            temp.recycle();

        bmp = Bitmap.createBitmap(bmpa, 0, 0, tex_w, tex_h, flip, true);

        if (bmp != bmpa)
            bmpa.recycle();

        GLES10.glBindTexture(GL10.GL_TEXTURE_2D, id);
     
        GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
        GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
           
        // Texture parameters and all mip levels apply to the texture bound just above, so the bind
        // must come first.
        loadMipTexture(bmp);
        return id;
    }
 
    /**
     * Uploads every mip level into the currently bound texture, halving each side and clamping it
     * at 1 until reaching 1x1. A 256x64 bitmap gives 9 levels, ending 4x1, 2x1, 1x1. Takes
     * ownership of bmp: it and every intermediate bitmap are recycled.
     */
    public static void loadMipTexture(Bitmap bmp) {

        int     i = 0;
        int     h = bmp.getHeight();
        int     w = bmp.getWidth();
     
        while (true) {
            GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, i, bmp, 0);
            if (h == 1 && w == 1)
                break;
 
            ++i;
            w >>= 1;
            h >>= 1;
            if (w < 1)
                w = 1;
            if (h < 1)
                h = 1;
 
            Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, w, h, true);
            if (bmp != bmp2)
                    bmp.recycle();   

            bmp = bmp2;
        }

        bmp.recycle();
    }
    
    private static int newTextureID() {

        int[] temp = new int[1];
        GLES10.glGenTextures(1, temp, 0);
        return temp[0];
    }

    private static native void nativeSurfaceCreate();
    private static native void nativeSurfaceResize(int w, int h);
    private static native float nativeRender(boolean doStep);
    private static native void nativeLoadTexture(int texture_id, int gl_texture_id);
};
