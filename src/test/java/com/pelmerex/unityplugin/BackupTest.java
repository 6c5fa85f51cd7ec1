package com.pelmerex.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class BackupTest extends AppTest {

    @Test
    public void backUpDataPlayerPostsThePackagesPreferencesAndBackUpDataWritesThemBack() {
        UnityActivityLpm launcher = Host.launch();
        SharedPreferences player = launcher.getSharedPreferences("com.pelmerex.unityplugin.v2.playerprefs", Context.MODE_PRIVATE);
        player.edit().putString("name", "Ann Lee").putString("motto", "").putInt("level", 7).putBoolean("sound", true).putFloat("volume", 0.5f).commit();
        launcher.getSharedPreferences("other", Context.MODE_PRIVATE).edit().putString("skip", "me").commit();

        launcher.backUpDataPlayer();
        assertEquals("com.pelmerex.unityplugin", server.received().get(0).get("pid"));
        String data = server.received().get(0).get("data");
        assertEquals(new HashSet<>(Arrays.asList(
                "com.pelmerex.unityplugin.v2.playerprefs String name Ann Lee",
                "com.pelmerex.unityplugin.v2.playerprefs String motto ",
                "com.pelmerex.unityplugin.v2.playerprefs Integer level 7",
                "com.pelmerex.unityplugin.v2.playerprefs Boolean sound true")), new HashSet<>(Arrays.asList(data.split("\n"))));

        player.edit().clear().commit();
        launcher.backUpData(data);
        assertEquals("Ann Lee", player.getString("name", null));
        assertEquals("", player.getString("motto", null));
        assertEquals(7, player.getInt("level", 0));
        assertTrue(player.getBoolean("sound", false));
        assertFalse(player.contains("volume"));
    }
}
