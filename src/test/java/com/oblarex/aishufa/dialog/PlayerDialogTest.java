package com.oblarex.aishufa.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.oblarex.aishufa.testing.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * PlayerDialog streams an address through ExoPlayer and closes itself after the end or an error.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogTest {

    @Test
    public void closesItselfAfterAnError() {
        String server = StandInServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The stand-in's media are placeholders no extractor can read.
        PlayerDialog dialog = new PlayerDialog(host, "", server + "media/tts.mp3");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertClosesItself(dialog);
    }

    @Test
    public void closesItselfOnANewPlayerWhenItsViewIsAttachedAgain() {
        PlayerDialog dialog = new PlayerDialog(Robolectric.buildActivity(Activity.class).setup().get(), "", StandInServer.start() + "media/tts.mp3");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // What the window's observer calls when the view is detached and attached again: a live
        // (not released) player tries the placeholder, reports the error and the dialog closes.
        dialog.onWindowDetached();
        dialog.onWindowAttached();
        assertClosesItself(dialog);
    }

    private static void assertClosesItself(PlayerDialog dialog) {
        long end = System.currentTimeMillis() + 30000;
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertFalse(dialog.isShowing());
    }
}
