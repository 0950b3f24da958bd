package com.oblarex.aishufa.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.midatix.blesdk.interfaces.KCBLEException;
import com.midatix.blesdk.manager.MidaTixBleManager;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The simulated pen: {@link #write} connects it again (as BaseActivity's connect does) with a
 * dots file under src/test/resources (null: none), whose dots it then streams; {@link #off}
 * disconnects it and forgets the file. Both run the main looper, where the pen's replies arrive.
 */
public final class Pen {
    private Pen() {
    }

    public static void write(String dotsResource) throws KCBLEException, URISyntaxException {
        off();
        if (dotsResource != null)
            System.setProperty("pen.dots", new File(Pen.class.getResource(dotsResource).toURI()).getPath());
        MidaTixBleManager.getInstance().connectDevice(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void off() {
        MidaTixBleManager.getInstance().disconnect();
        System.clearProperty("pen.dots");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
