package com.pelmerex.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTest {

    private static SharedPreferences prefs(String name) {
        return Host.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A store install's first run, up to the player, the cached config, the list and the notice. */
    private void firstRun() {
        Host.installedBy("com.android.vending");
        Host.grantRequestedPermissions(Host.launch());
        Host.settle();
    }

    @Test
    public void storeInstallFirstRunOpensPlayerAndLoadsTheConfig() {
        firstRun();
        assertTrue(prefs(Constants.PREFERENCE_USB).getBoolean(Constants.PREFERENCE_USB, false));
        assertTrue(prefs(Constants.checkPermission).getBoolean(Constants.checkPermission, false));
        List<Intent> started = started();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.get(0).getAction());
        assertEquals("com.google.firebase.MessagingUnityPlayerActivity", started.get(1).getComponent().getClassName());
        Intent notice = started.get(2);
        assertEquals(DialogNewApp.class.getName(), notice.getComponent().getClassName());
        assertEquals("Word Hunt is out: try our new game!", notice.getStringExtra("title"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.wordhunt", notice.getStringExtra("url_app"));
        assertTrue(prefs(Constants.PREFERENCE_NAME).getString(Constants.tag_data, "error").contains("com.example.blockpuzzle"));
        List<InfoApp> apps = InfoApp.getInstance();
        assertEquals(2, apps.size());
        assertEquals("com.example.blockpuzzle", apps.get(0).app_id);
        assertNotNull(apps.get(0).icon);
        assertNotNull(apps.get(0).banner);
        assertNull(apps.get(1).banner);
        assertTrue(new File(Host.app().getCacheDir(), "com_example_blockpuzzle_banner").isFile());
        Map<String, String> backup = server.received().get(1);
        assertEquals("com.pelmerex.unityplugin", backup.get("pid"));
        assertNotNull(backup.get("data"));
    }

    @Test
    public void storagePermissionsAlreadyGrantedStillOpenThePlayerAndLoadTheConfig() {
        Host.installedBy("com.android.vending");
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Host.launch();
        Host.settle();
        assertEquals("MessagingUnityPlayerActivity DialogNewApp", startedClasses());
        assertTrue(server.received().get(0).containsKey("device_id"));
    }

    @Test
    public void untrustedInstallOpensOnlyTheCaptcha() {
        Host.installedBy(null);
        Activity launcher = Host.launch();
        Host.settle();
        assertEquals("ErrorLoading", startedClasses());
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void trustCheckBranches() {
        Host.installedBy("com.android.vending");
        Host.battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        Host.launch();
        assertEquals("USB charging", "ErrorLoading", startedClasses());
        Settings.Global.putInt(Host.app().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Host.battery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        Host.launch();
        assertEquals("developer mode while charging", "ErrorLoading", startedClasses());
        Host.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        Host.launch();
        assertEquals("developer mode on battery", "android.content.pm.action.REQUEST_PERMISSIONS", startedClasses());
        Host.installedBy(null);
        Host.battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        Host.launch();
        assertEquals("trusted install remembered", "android.content.pm.action.REQUEST_PERMISSIONS", startedClasses());
    }

    @Test
    public void laterLaunchFillsTheListFromTheCacheAndOpensMoreGames() {
        firstRun();
        InfoApp.getInstance().clear();
        started();
        Host.launch();
        Host.settle();
        assertEquals("MoreGameActivity DialogNewApp", startedClasses());
        assertEquals(2, InfoApp.getInstance().size());
        assertNotNull(InfoApp.getInstance().get(1).icon);
        assertNotNull(InfoApp.getInstance().get(0).banner);
    }

    /** A later launch on a cached config, changed by the edit, with the permission answered. */
    private String laterLaunch(String key, Object value) throws Exception {
        JSONObject config = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File("stubs/configserver/config.json").toPath())));
        prefs(Constants.PREFERENCE_NAME).edit().putString(Constants.tag_data, config.put(key, value).toString()).commit();
        prefs(Constants.PREFERENCE_USB).edit().putBoolean(Constants.PREFERENCE_USB, true).commit();
        prefs(Constants.checkPermission).edit().putBoolean(Constants.checkPermission, true).commit();
        Host.launch();
        Host.settle();
        return startedClasses();
    }

    @Test
    public void cachedConfigBranches() throws Exception {
        assertEquals("MessagingUnityPlayerActivity DialogNewApp", laterLaunch("is_show_loading_more_game", false));
        assertEquals("with a network", "MoreGameActivity DialogNewApp", laterLaunch("is_network", true));
        assertEquals("broken: dropped, loaded online", "MessagingUnityPlayerActivity DialogNewApp", laterLaunch("is_network", "broken"));
        assertFalse(prefs(Constants.PREFERENCE_NAME).getString(Constants.tag_data, "broken").contains("broken"));
    }

    @Test
    public void noNetworkShowsTheDialogWhoseRetryLoadsTheConfigOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", laterLaunch("is_network", true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(withText(dialog.getWindow().getDecorView(), "NO INTERNET"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertFalse(dialog.isShowing());
        assertEquals("MessagingUnityPlayerActivity DialogNewApp", startedClasses());
        assertTrue(server.received().get(0).containsKey("device_id"));
    }

    @Test
    public void testModeSkipsTheConfigAndOpensThePlayer() {
        Constants.URL = server.address() + "/test";
        firstRun();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS MessagingUnityPlayerActivity", startedClasses());
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void noticeShowsItsTitleAndOpensItsUrl() {
        Intent intent = new Intent(Host.app(), DialogNewApp.class).putExtra("title", "New game").putExtra("url_app", "https://play.google.com/store/apps/details?id=x");
        Activity notice = Robolectric.buildActivity(DialogNewApp.class, intent).setup().get();
        View root = notice.getWindow().getDecorView();
        assertNotNull(withText(root, "New game"));
        withText(root, "OPEN").performClick();
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=x", opened.getDataString());
        assertTrue(notice.isFinishing());
    }
}
