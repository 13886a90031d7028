package com.ixdetor.bestdicefree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the disclaimer, then sets up the sounds and the GL view, and plays a clip for each impulse
 * that the engine reports.
 */
public class BestDice extends Activity implements Eula.EulaCallbackListener {

    static {
        // Runs when the class loads, before any native method below can be called; a missing
        // library stops the class from loading.
        System.loadLibrary("bestdice");
    }

    public DiceGLSurfaceView m_glview;
    // Die under the last long press, for the menu handler.
    public int m_dieindex;
    public int[] m_custom_ground_textures;
    /**
     * Indexed by nativeGetActiveTable(), so the active table must stay within 0..4 or a pick
     * throws.
     */
    public Uri[] m_custom_bg_uris = new Uri[5];
    SoundManager m_sound_manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The game is only set up once the disclaimer is accepted.
        if(Eula.show(this, this))
            startGame();
    }

    public void onEulaAgree() {
        startGame();
    }

    public void onEulaRefuse() {
        finish();
    }

    private void startGame() {
        // The order of the clips is the index that handleImpulse plays.
        m_sound_manager = new SoundManager(this);
        m_sound_manager.addSound(R.raw.clack);
        m_sound_manager.addSound(R.raw.click);
        m_sound_manager.addSound(R.raw.tack);
        m_sound_manager.addSound(R.raw.tick);

        m_glview = new DiceGLSurfaceView(this, true);
        setContentView(m_glview);
        registerForContextMenu(m_glview);
        // onCreateOptionsMenu may already have returned false while m_glview was null; this makes
        // it run again now that the game exists.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu until the disclaimer is accepted and the game set up.
        if(m_glview == null)
            return false;
        menu.add("Background");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 0);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked image becomes the current table's background, loaded on the GL thread's next
        // frame.
        if(resultCode == RESULT_OK) {
            m_custom_bg_uris[nativeGetActiveTable()] = data.getData();
            m_glview.m_renderer.m_update_uri = true;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Die");
        menu.add("Remove");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every item removes the die, since the menu only ever holds "Remove".
        nativeRemoveDie(m_dieindex);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // m_glview stays null until the disclaimer is accepted, and a refused or pending
        // disclaimer still pauses and resumes.
        if(m_glview != null)
            m_glview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(m_glview != null)
            m_glview.onResume();
    }

    @Override
    protected void onDestroy() {
        // Null when the disclaimer was refused, because startGame never ran.
        if(m_sound_manager != null)
            m_sound_manager.unloadAll();
        super.onDestroy();
    }

    /**
     * Called from the GL thread each frame. A harder impulse plays a louder and heavier clip.
     */
    public void handleImpulse(float impulse) {
        // Zero or negative impulse plays nothing.
        if(impulse <= 0)
            return;

        int clip;
        if(impulse >= 0.75f)
            clip = 0;
        else if(impulse >= 0.5f)
            clip = 1;
        else if(impulse >= 0.25f)
            clip = 2;
        else
            clip = 3;
        // Volume is capped at 1: e.g. 0.6 plays clip 1 at 0.6, and 1.8 plays clip 0 at 1.
        m_sound_manager.playSound(clip, Math.min(impulse, 1f));
    }

    public static String getStringFromStream(InputStream strm) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while((count = strm.read(buffer)) != -1)
            out.write(buffer, 0, count);
        // Decoded with the platform's default charset; the stream is left open for the caller.
        return out.toString();
    }

    static native int nativeGetActiveTable();
    static native void nativeRemoveDie(int index);
}
