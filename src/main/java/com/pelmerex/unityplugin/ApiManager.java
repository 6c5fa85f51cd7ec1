package com.pelmerex.unityplugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The device facts and the requests to Constants.URL that the launcher and the more-games screen
 * share.
 */
public class ApiManager {
    private final Context context;

    public ApiManager(Context context) {
        this.context = context;
    }

    /** An id made once per install, kept in the Constants.PREFERENCE_UUID preferences. */
    public String getUuid() {
        SharedPreferences pref_uuid = context.getSharedPreferences(Constants.PREFERENCE_UUID, Context.MODE_PRIVATE);
        String uuid = pref_uuid.getString(Constants.UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            pref_uuid.edit().putString(Constants.UUID, uuid).apply();
        }
        return uuid;
    }

    public String getDeviceName() {
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** 1 when the developer options are on, else 0. */
    public int isDevMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
    }

    public int getAppBuild(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The package that installed the app, or "". */
    public String getInstaller(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** Posts the form to Constants.URL and returns the response body, empty unless it is HTTP 200. */
    public StringBuilder getResponseData(String data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder response = new StringBuilder();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line).append('\r');
                }
            }
        }
        return response;
    }

    /** The charging state ("1" or "0") and the plug ("usb", "ac" or ""), from the battery's sticky broadcast. */
    public String[] getBattery() {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL) {
            return new String[]{"0", ""};
        }
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return new String[]{"1", chargePlug == BatteryManager.BATTERY_PLUGGED_USB ? "usb" : chargePlug == BatteryManager.BATTERY_PLUGGED_AC ? "ac" : ""};
    }

    /**
     * Requests the config as the launcher does and stores its "data" where the next launch's
     * offline path reads it.
     */
    public void load_config() {
        try {
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            String[] battery = getBattery();
            String data = "pid=" + context.getPackageName() + "&is_update=true&device_id=" + getUuid() + "&device=" + getDeviceName() + "&lc=" + locale.getCountry() + "&lg=" + locale.getLanguage() + "&installer=" + getInstaller(context) + "&battery_status=" + battery[0] + "&battery_ac=" + battery[1] + "&is_developer=" + isDevMode(context) + "&build=" + getAppBuild(context);
            JSONObject json = new JSONObject(getResponseData(data).toString());
            JSONObject json_data_item = new JSONObject(json.getString("data"));
            context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(Constants.tag_data, json_data_item.toString()).apply();
            Log.d(Constants.TAG, "config reloaded: " + json_data_item);
        } catch (Exception e) {
            Log.d(Constants.TAG, "Error reload config: " + e);
        }
    }
}
