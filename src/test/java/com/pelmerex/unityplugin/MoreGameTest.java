/*
 * Runs MoreGameActivity under Robolectric against two InfoApp entries that are added before each
 * test. The tests check the list rows, the Play Store intent and the click report a tap produces,
 * where the play and back buttons lead, both orientations, and the in-app entry path. Views are
 * found by walking the window's decor view. Started activities are read from the recorder
 * inherited from AppTest, and posted forms from its server, which are read only after
 * Host.settle().
 */
package com.pelmerex.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MoreGameTest extends AppTest {

    @Before
    public void fillTheList() {
        // One 96x96 bitmap serves every image argument; the second entry passes null where the
        // first repeats the bitmap, so rows are built both with and without that image.
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        InfoApp.getInstance().add(new InfoApp("Block Puzzle", "Fit the blocks", icon, "com.example.blockpuzzle", icon, "NEW"));
        InfoApp.getInstance().add(new InfoApp("Word Hunt", "Find the words", icon, "com.example.wordhunt", null, "HOT"));
    }

    private static MoreGameActivity open() {
        return Robolectric.buildActivity(MoreGameActivity.class).setup().get();
    }

    private static ListView list(MoreGameActivity screen) {
        // The first ListView in the window's view tree.
        return (ListView) find(screen.getWindow().getDecorView(), view -> view instanceof ListView);
    }

    /** The visible image button whose picture is the asset's size: btn_play 600x200, btn_back 100x100. */
    private static View imageButton(MoreGameActivity screen, int width) {
        // Requiring a click listener and VISIBLE keeps a hidden back button from matching, so the
        // standalone test below gets null for width 100.
        return find(screen.getWindow().getDecorView(), view -> view instanceof ImageView && view.hasOnClickListeners()
                && view.getVisibility() == View.VISIBLE && ((ImageView) view).getDrawable().getIntrinsicWidth() == width);
    }

    @Test
    public void tapOpensThePlayStorePageAndReportsTheClick() {
        // Puts the device in a charging-over-USB state, which the report's battery_status and
        // battery_ac fields are checked against below.
        Host.battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        ListView list = list(open());
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second entry added, Word Hunt, so its name and its "HOT" label must
        // appear in the row.
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(withText(row, "Word Hunt"));
        assertNotNull(withText(row, "HOT"));
        // Clicks position 1 with id 1, which is why the report's position is "1".
        list.performItemClick(row, 1, 1);
        Intent store = started().get(0);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.wordhunt"), store.getData());
        assertEquals("com.android.vending", store.getPackage());
        Host.settle();
        // The click report is the first form the server received after settling.
        Map<String, String> report = server.received().get(0);
        assertEquals("com.example.wordhunt", report.get("ref_ad"));
        assertEquals("1", report.get("position"));
        assertEquals("MoreGame", report.get("type_position"));
        assertEquals("1", report.get("battery_status"));
        assertEquals("usb", report.get("battery_ac"));
        // device_id must equal the UUID stored under Constants.UUID in the PREFERENCE_UUID
        // preferences.
        assertEquals(Host.app().getSharedPreferences(Constants.PREFERENCE_UUID, Context.MODE_PRIVATE).getString(Constants.UUID, null), report.get("device_id"));
    }

    @Test
    public void playOpensThePlayerAndReloadsTheConfig() {
        MoreGameActivity screen = open();
        // Width 600 picks the play button; the screen starts the player and finishes itself.
        imageButton(screen, 600).performClick();
        assertEquals("MessagingUnityPlayerActivity", startedClasses());
        assertTrue(screen.isFinishing());
        Host.settle();
        // The default "error" makes the check fail when nothing was stored under tag_data after
        // settling.
        assertTrue(Host.app().getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(Constants.tag_data, "error").contains("com.example.wordhunt"));
    }

    @Test
    public void backStandaloneOpensThePlayerAndInAppReturns() {
        MoreGameActivity standalone = open();
        assertNull(imageButton(standalone, 100));
        standalone.onBackPressed();
        assertEquals("MessagingUnityPlayerActivity", startedClasses());
        Host.settle();
        // Leaving by back still posts a form that carries device_id.
        assertTrue(server.received().get(0).containsKey("device_id"));

        // Setting the static flag before building the screen opens it in in-app mode, where the
        // back button shows and only finishes the screen; the empty string means nothing was
        // started.
        Constants.checkInAppMoreGame = true;
        MoreGameActivity inApp = open();
        imageButton(inApp, 100).performClick();
        assertTrue(inApp.isFinishing());
        assertEquals("", startedClasses());
    }

    @Test
    public void bothOrientationsShowTheList() {
        assertEquals(2, list(open()).getAdapter().getCount());
        // The qualifier change applies to activities built after it, so only the second screen is
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        MoreGameActivity landscape = open();
        assertEquals(2, list(landscape).getAdapter().getCount());
        assertNotNull(imageButton(landscape, 600));
    }

    @Test
    public void inAppEntryOpensTheListWithItsBackButton() {
        MoreGameInAppActivity game = Robolectric.buildActivity(MoreGameInAppActivity.class).setup().get();
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?lref=other"));
        // A URL whose lref is not more_game is passed through unchanged and leaves the flag false.
        game.startActivity(other);
        assertEquals(other, started().get(0));
        assertFalse(Constants.checkInAppMoreGame);
        // lref=more_game sets the flag and starts MoreGameActivity; a screen built afterwards
        // shows the back button.
        game.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?lref=more_game")));
        assertTrue(Constants.checkInAppMoreGame);
        assertEquals("MoreGameActivity", startedClasses());
        assertNotNull(imageButton(open(), 100));
    }
}
