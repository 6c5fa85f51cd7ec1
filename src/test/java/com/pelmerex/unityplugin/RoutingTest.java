/*
 * Each test builds one activity and sends intents through its startActivity override, reading
 * which classes were started. In all three, a more_game URL and OPEN_URL 2 lead to
 * MoreGameActivity, OPEN_URL 4 leads to the player, and an intent without either is passed through
 * as the same instance.
 */
package com.pelmerex.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The startActivity overrides: where each OPEN_URL value and a "lref=more_game" URL lead. */
public class RoutingTest extends AppTest {
    /**
     * No OPEN_URL extra and no lref, so every override must forward this exact object, which
     * assertSame checks.
     */
    private static final Intent OTHER = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));

    private static String route(Activity from, Intent intent) {
        from.startActivity(intent);
        return startedClasses();
    }

    private static Intent openUrl(int value) {
        return new Intent().putExtra("OPEN_URL", value);
    }

    private static Intent moreGameUrl() {
        // This also carries OPEN_URL 4, which alone leads to the player; getting MoreGameActivity
        // here shows the lref check wins.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?lref=more_game")).putExtra("OPEN_URL", 4);
    }

    @Test
    public void launcherRoutes() {
        Host.installedBy(null);
        UnityActivityLpm launcher = Host.launch();
        started();
        assertEquals("MoreGameActivity", route(launcher, moreGameUrl()));
        // The more_game route sets the in-app flag and OPEN_URL 2 clears it.
        assertTrue(Constants.checkInAppMoreGame);
        assertEquals("MoreGameActivity", route(launcher, openUrl(2)));
        assertFalse(Constants.checkInAppMoreGame);
        assertEquals("MessagingUnityPlayerActivity", route(launcher, openUrl(4)));
        // OPEN_URL 5 leads to ErrorLoading from the launcher.
        assertEquals("ErrorLoading", route(launcher, openUrl(5)));
        // OPEN_URL 3 copies these static fields into the started intent as "title" and "url_app".
        UnityActivityLpm.title = "New game";
        UnityActivityLpm.url = "https://play.google.com/store/apps/details?id=x";
        launcher.startActivity(openUrl(3));
        Intent notice = started().get(0);
        assertEquals("New game", notice.getStringExtra("title"));
        assertEquals(UnityActivityLpm.url, notice.getStringExtra("url_app"));
        launcher.startActivity(OTHER);
        assertSame(OTHER, started().get(0));
    }

    @Test
    public void captchaRoutes() {
        Activity captcha = Robolectric.buildActivity(ErrorLoading.class).setup().get();
        assertEquals("MoreGameActivity", route(captcha, moreGameUrl()));
        assertEquals("MessagingUnityPlayerActivity", route(captcha, openUrl(4)));
        assertEquals("MoreGameActivity", route(captcha, openUrl(2)));
        captcha.startActivity(OTHER);
        assertSame(OTHER, started().get(0));
    }

    @Test
    public void moreGamesRoutes() {
        MoreGameActivity moreGames = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
        assertEquals("MoreGameActivity", route(moreGames, moreGameUrl()));
        assertEquals("MoreGameActivity", route(moreGames, openUrl(2)));
        // OPEN_URL 2 leaves this screen open, while OPEN_URL 4 below finishes it.
        assertFalse(moreGames.isFinishing());
        assertEquals("DialogNewApp", route(moreGames, openUrl(3)));
        assertEquals("MessagingUnityPlayerActivity", route(moreGames, openUrl(4)));
        assertTrue(moreGames.isFinishing());
        moreGames.startActivity(OTHER);
        assertSame(OTHER, started().get(0));
    }
}
