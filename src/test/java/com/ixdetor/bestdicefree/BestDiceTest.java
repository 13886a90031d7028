/*
 * Drives BestDice under Robolectric through the disclaimer, the drawable textures, the impact
 * sounds and the background picker. Most tests start through RunBestDice.start, which accepts the
 * disclaimer and runs the GL thread's setup, then call the renderer's methods on the test thread
 * to stand for frames. Uploads are read from ShadowGLUtils.s_uploads, a static map keyed by
 * texture name, so a test clears it just before the step it checks; because ShadowGLES10 never
 * hands out a name twice, entries left by earlier steps can't mix with new ones.
 */
package com.ixdetor.bestdicefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Window;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import stubs.gl.ShadowGLUtils;

@RunWith(RobolectricTestRunner.class)
public class BestDiceTest {

    @Test
    public void disclaimerGatesTheGame() throws Exception {
        // setup() runs onCreate through onResume, and on a first launch the disclaimer dialog is
        // expected instead of the game, with its message equal to eula.txt byte for byte.
        BestDice first = Robolectric.buildActivity(BestDice.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/eula.txt"))),
                     shadowOf(dialog).getMessage().toString());
        assertNull(first.m_glview);
        // With m_glview still null, onCreateOptionsMenu returns false, so the menu can't open and
        // no picker may be started.
        first.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
        assertNull(shadowOf(first).getNextStartedActivityForResult());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs whatever the click posted to the main looper, so that onEulaAgree has
        // reached startGame before m_glview is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(first.m_glview);

        // Clearing the latest dialog makes the null below mean that the second launch showed none;
        // the first acceptance is expected to persist, so that onCreate calls startGame directly.
        ShadowAlertDialog.reset();
        BestDice later = Robolectric.buildActivity(BestDice.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(later.m_glview);
    }

    @Test
    public void declineOrBackClosesTheApp() {
        BestDice declined = Robolectric.buildActivity(BestDice.class).setup().get();
        // The negative button is expected to reach onEulaRefuse, which calls finish() before any
        // view is built.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
        assertNull(declined.m_glview);

        BestDice backed = Robolectric.buildActivity(BestDice.class).setup().get();
        // Backing out of the dialog is expected to close the app just as declining does.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backed.isFinishing());
        assertNull(backed.m_glview);
    }

    @Test
    public void surfaceUploadsEveryDrawableWithItsMips() {
        // The map is static and is filled by every surface creation, so it is cleared before this
        // activity's surface is set up.
        ShadowGLUtils.s_uploads.clear();
        BestDice activity = RunBestDice.start().get();
        // Table backgrounds get names at setup but receive no upload until an image is picked.
        for(int name : activity.m_custom_ground_textures)
            assertNull(ShadowGLUtils.s_uploads.get(name));

        // 11 drawables, the icon aside, each 16x16 down to 1x1
        assertEquals(11, ShadowGLUtils.s_uploads.size());
        // Each drawable is expected as five levels halving from 16, so level i is 16 >> i wide;
        // for example, level 3 must read "3:2".
        for(List<int[]> levels : ShadowGLUtils.s_uploads.values()) {
            assertEquals(5, levels.size());
            for(int i = 0; i < 5; i++)
                assertEquals(i + ":" + (16 >> i), levels.get(i)[0] + ":" + levels.get(i)[1]);
        }
    }

    @Test
    public void aThrowPlaysHeavyClipsFirstAndDestroyReleasesThem() {
        ActivityController<BestDice> controller = RunBestDice.start();
        BestDice activity = controller.get();
        // The private fields mSoundPool and mSounds are read by name, so renaming them in
        // SoundManager breaks this test.
        SoundPool pool = ReflectionHelpers.getField(activity.m_sound_manager, "mSoundPool");
        ShadowSoundPool sounds = shadowOf(pool);
        int[] clips = { R.raw.clack, R.raw.click, R.raw.tack, R.raw.tick };

        // With no throw yet, each impulse is zero and handleImpulse returns before playing
        // anything.
        activity.m_glview.m_renderer.onDrawFrame(null);
        for(int clip : clips)
            assertFalse(sounds.wasResourcePlayed(clip));

        DiceGLSurfaceViewTest.touch(activity.m_glview, MotionEvent.ACTION_DOWN, 100, 100);
        DiceGLSurfaceViewTest.touch(activity.m_glview, MotionEvent.ACTION_UP, 100, 100);
        // After one tap the impulses are expected to fall frame by frame through handleImpulse's
        // bands (0.75, 0.5 and 0.25), giving clips 0 to 3 in the order that startGame added them.
        for(int clip : clips) {
            sounds.clearPlayed();
            activity.m_glview.m_renderer.onDrawFrame(null);
            assertTrue(sounds.wasResourcePlayed(clip));
        }

        // destroy() reaches onDestroy, whose unloadAll is expected to empty the sound list.
        controller.pause().stop().destroy();
        assertTrue(((List<?>) ReflectionHelpers.getField(activity.m_sound_manager, "mSounds")).isEmpty());
    }

    // Picks file through the options menu's "Background", with the given result.
    private static void pick(BestDice activity, int result, File file) {
        // menu.add with only a title gives the item id 0, which is the id performed here;
        // onOptionsItemSelected ignores the item anyway.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // receiveResult hands the result to onActivityResult, matched to the request that the menu
        // started.
        shadowOf(activity).receiveResult(picker, result, new Intent().setData(Uri.fromFile(file)));
    }

    private static void assertBackgroundUploaded(int name) {
        List<int[]> levels = ShadowGLUtils.s_uploads.get(name);
        // Nine levels run from 256 down to 1 (256, 128, and so on to 1), so the 40x30 picture is
        // expected to be scaled to 256x256 before upload.
        assertEquals(9, levels.size());
        assertEquals("0:256:256", levels.get(0)[0] + ":" + levels.get(0)[1] + ":" + levels.get(0)[2]);
    }

    @Test
    public void aPickedImageBecomesTheCurrentTablesBackground() throws Exception {
        BestDice activity = RunBestDice.start().get();
        DiceRenderer renderer = activity.m_glview.m_renderer;
        // One double tap moves to table 1, so the pick below is stored at m_custom_bg_uris[1].
        DiceGLSurfaceViewTest.doubleTap(activity.m_glview);
        File image = File.createTempFile("background", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
        pick(activity, Activity.RESULT_OK, image);

        ShadowGLUtils.s_uploads.clear();
        renderer.onDrawFrame(null);
        assertBackgroundUploaded(activity.m_custom_ground_textures[1]);
        assertNull(ShadowGLUtils.s_uploads.get(activity.m_custom_ground_textures[0]));

        // The map is not cleared here, so the expected nine levels rather than eighteen require a
        // second surface creation to give table 1 a fresh texture name, read back through
        // m_custom_ground_textures.
        renderer.onSurfaceCreated(null, null);
        assertBackgroundUploaded(activity.m_custom_ground_textures[1]);
    }

    @Test
    public void anUnreadableOrCancelledPickChangesNothing() throws Exception {
        // Without this setting Robolectric decodes any bytes to a placeholder bitmap; with it, the
        // text file fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        BestDice activity = RunBestDice.start().get();
        File text = File.createTempFile("background", ".txt");
        Files.write(text.toPath(), "not an image".getBytes());
        pick(activity, Activity.RESULT_OK, text);
        ShadowGLUtils.s_uploads.clear();
        activity.m_glview.m_renderer.onDrawFrame(null);
        assertNull(ShadowGLUtils.s_uploads.get(activity.m_custom_ground_textures[0]));

        // Cleared first, so that a null afterwards shows the cancelled pick stored nothing.
        activity.m_custom_bg_uris[0] = null;
        pick(activity, Activity.RESULT_CANCELED, text);
        assertNull(activity.m_custom_bg_uris[0]);
        // The frame above is expected to have cleared the flag, and a result other than RESULT_OK
        // leaves it unset.
        assertFalse(activity.m_glview.m_renderer.m_update_uri);
    }
}
