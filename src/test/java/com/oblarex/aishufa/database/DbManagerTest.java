package com.oblarex.aishufa.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblarex.aishufa.testing.Screens;
import com.oblarex.aishufa.testing.StandInServer;
import com.oblarex.aishufa.word.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The local stroke store that pen strokes wait in until they are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Before
    public void freshManager() throws Exception {
        StandInServer.start();
        // The singleton may still hold an earlier test's Application and database. A new one
        // replaces it at once (its constructor sets the instance), so no upload thread of an
        // earlier App can make a second one meanwhile.
        Constructor<DbManager> c = DbManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        c.newInstance();
    }

    @Test
    public void strokesComeBackForTheirPageOnlyAndGoAfterDelete() {
        DbManager db = DbManager.getInstance();
        // Held so that App's upload thread, which takes and deletes all strokes, waits.
        synchronized (db) {
            db.addStroke(1, 1, 1, 1, new ArrayList<>(Arrays.asList("10.00,20.00,300", "11.00,21.00,310")), "hwr-a");
            db.addStroke(1, 1, 1, 1, new ArrayList<>(Arrays.asList("12.00,22.00,300")), "hwr-b");
            db.addStroke(1, 1, 2, 1, new ArrayList<>(Arrays.asList("30.00,40.00,300")), "hwr-c");

            ArrayList<Stroke> page = db.getStrokes(1, 1, 1, 1);
            assertEquals(2, page.size());
            assertEquals("hwr-a", page.get(0).hwrScoreID);
            assertEquals(Arrays.asList("10.00,20.00,300", "11.00,21.00,310"), page.get(0).dots);
            assertEquals("hwr-b", page.get(1).hwrScoreID);
            assertEquals(1, db.getStrokes(1, 1, 2, 1).size());

            db.delStroke(page.get(0)._id);
            assertEquals("hwr-b", db.getStrokes(1, 1, 1, 1).get(0).hwrScoreID);
            assertEquals(2, db.getStrokes().size());
            db.delAllStroke();
            assertTrue(db.getStrokes().isEmpty());
        }
    }

    @Test
    public void strokesStayUntilTheirUploadSucceeds() {
        int user = Screens.signIn().aiUser.user_id;
        DbManager db = DbManager.getInstance();
        // Held so that App's upload thread waits.
        synchronized (BaseApplication.class) {
            db.addStroke(1, 1, 1, 1, new ArrayList<>(Arrays.asList("12.00,20.00,300")), user + "_7001_8001_1");
            // An interrupted thread's request fails, as with no network.
            Thread.currentThread().interrupt();
            try {
                BaseApplication.shufaBijiUpload(null);
            } finally {
                Thread.interrupted();
            }
            assertEquals(1, db.getStrokes().size());
            BaseApplication.shufaBijiUpload(null);
            assertTrue(db.getStrokes().isEmpty());
        }
    }
}
