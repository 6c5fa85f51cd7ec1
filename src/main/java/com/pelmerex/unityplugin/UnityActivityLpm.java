/*
 * Launch screen for a Unity game that decides which screen to open first and prepares a "more
 * games" list. onCreate reads the battery state and the installer, stores a one-time trust flag,
 * and checks the storage-permission flag. It then loads a JSON config either from the server
 * (load_config) or from SharedPreferences (loadConfigOffline) on a worker thread. Both paths fill
 * the InfoApp singleton with ad entries and may raise a notice through checkTransNewApp. Every
 * navigation goes through the overridden startActivity, which picks the target screen from the
 * integer "OPEN_URL" extra and finishes this activity for codes 4, 5 and 2.
 */
package com.pelmerex.unityplugin;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityActivityLpm extends Activity {
    /**
     * Set by checkTransNewApp from the first notice and read later by the code-3 branch of
     * startActivity; static so the value is still there when the UI-thread runnable runs.
     */
    public static String title;
    public static String url;
    private String packageName;
    private SharedPreferences pref_permission;
    private SharedPreferences pref_trust_user;
    private SharedPreferences sharedPref;
    private String uuid;
    private boolean check_permission;
    /**
     * Kept as the strings "1" or "0" rather than a boolean because it is compared as a string in
     * onCreate and appended as-is to the request in load_config.
     */
    private String isCharging;
    private ApiManager apiManager;
    /**
     * Plug type while charging: "usb", "ac" or "" (not charging, or another plug type such as
     * wireless); sent as battery_ac in load_config.
     */
    private String pin_ac;
    /**
     * Boxed Boolean, but it is always assigned from getBoolean with a false default, so it is
     * never null when unboxed.
     */
    private Boolean isTrustUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getActionBar can fail or return null depending on the theme, so both cases are
            // tolerated and startup continues either way.
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (Exception ignored){

        }
        sharedPref = this.getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
        pref_permission = this.getSharedPreferences(Constants.checkPermission, MODE_PRIVATE);
        pref_trust_user = this.getSharedPreferences(Constants.PREFERENCE_USB, MODE_PRIVATE);
        packageName = this.getPackageName();
        apiManager = new ApiManager(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery Intent at once, without subscribing to later updates.
        Intent batteryStatus = registerReceiver(null, ifilter);
        // -1 is the fallback when the extra is absent; it matches no charging status, so that case
        // is treated as not charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL){
            isCharging = "1";
            // Only USB and AC plug types are named; any other type while charging leaves pin_ac
            // empty.
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB){
                pin_ac = "usb";
            } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC){
                pin_ac = "ac";
            } else {
                pin_ac = "";
            }
        } else{
            isCharging = "0";
            pin_ac = "";
        }

        // Untrusted installs (not from Play, USB charging, or developer mode while charging) go to the captcha
        isTrustUser = pref_trust_user.getBoolean(Constants.PREFERENCE_USB, false);
        // The check runs only until it passes once; after that, the stored true skips it on every
        // later launch, even if charging or installer conditions change.
        if (!isTrustUser) {
            // Blocks when the installer is not the Play Store (including an unknown installer,
            // which getInstaller maps to ""), when charging over USB, or when developer mode is
            // reported as 1 while charging on any plug type.
            if (!"com.android.vending".equals(getInstaller(UnityActivityLpm.this)) || ("1".equals(isCharging) && "usb".equals(pin_ac)) || (apiManager.isDevMode(this) == 1 && "1".equals(isCharging))) {
                Log.d(Constants.TAG, "App doesn't installs from store!");
                Intent intent_new_app = new Intent(UnityActivityLpm.this, ErrorLoading.class);
                // Code 5 makes the overridden startActivity open ErrorLoading and finish this
                // activity; the return then skips the permission and config steps.
                intent_new_app.putExtra("OPEN_URL", 5);
                startActivity(intent_new_app);
                return;
            } else {
                pref_trust_user.edit().putBoolean(Constants.PREFERENCE_USB, true).apply();
            }
        }

        // A stored true means the permission prompt was already answered once, so the runtime
        // check is skipped on later launches.
        check_permission = pref_permission.getBoolean(Constants.checkPermission, false);
        if (!check_permission) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is not read back; onRequestPermissionsResult handles every result
                // the same way.
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1);
            } else {
                // Only the local flag is set here; the stored flag is written solely in
                // onRequestPermissionsResult.
                check_permission = true;
            }
        }
        // A Constants.URL containing "test" skips the config fetch entirely and opens the Unity
        // player directly.
        if (check_permission && !Constants.URL.contains("test")) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // "error" is the marker for "no cached config"; any other string is treated as
                    // the JSON saved by load_config.
                    String data = sharedPref.getString(Constants.tag_data, "error");
                    if (data.equals("error")) {
                        // load_config does network I/O, which is why both loaders run on this
                        // worker thread and not on the UI thread.
                        load_config();
                        Log.d(Constants.TAG, "Load config online");
                    } else {
                        loadConfigOffline(sharedPref);
                        Log.d(Constants.TAG, "Load config offline");
                    }
                }
            });
            thread.start();
        } else if (check_permission && Constants.URL.contains("test")) {
            Intent intent_new_app = new Intent(UnityActivityLpm.this, MessagingUnityPlayerActivity.class);
            intent_new_app.putExtra("OPEN_URL", 4);
            startActivity(intent_new_app);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Marked as handled whether or not the permissions were granted, so the prompt is not
        // shown again on the next launch.
        pref_permission.edit().putBoolean(Constants.checkPermission, true).apply();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String data = sharedPref.getString(Constants.tag_data, "error");
                // Mirrors the onCreate decision, but a cached config is not loaded offline from
                // here.
                if (data.equals("error") && !Constants.URL.contains("test")) {
                    load_config();
                    Log.d(Constants.TAG, "Load config online");
                } else if (Constants.URL.contains("test")) {
                    Intent intent_new_app = new Intent(UnityActivityLpm.this, MessagingUnityPlayerActivity.class);
                    intent_new_app.putExtra("OPEN_URL", 4);
                    startActivity(intent_new_app);
                }
            }
        });
        thread.start();
    }

    public String getInstaller(Context context) {
        try {
            String installer = context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());
            // An absent installer (sideloaded or unknown) and any PackageManager failure both come
            // back as "", so callers need no null check.
            if (installer == null || installer.isEmpty()) {
                return "";
            }
            return installer;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fullscreen flag is reapplied on every configuration change such as rotation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    @Override
    public void startActivity(Intent intent) {
        Uri uri = intent.getData();
        // A data URI carrying "lref=more_game" opens the more-games screen in in-app mode and
        // keeps this activity alive, unlike code 2.
        if (uri != null && uri.toString().contains("lref=more_game")) {
            Constants.checkInAppMoreGame = true;
            super.startActivity(new Intent(this, MoreGameActivity.class));
        } else if (intent.getIntExtra("OPEN_URL", 0) == 4) {
            super.startActivity(new Intent(this, MessagingUnityPlayerActivity.class));
            finish();
        } else if (intent.getIntExtra("OPEN_URL", 0) == 5) {
            super.startActivity(new Intent(this, ErrorLoading.class));
            finish();
        } else if (intent.getIntExtra("OPEN_URL", 0) == 2) {
            Constants.checkInAppMoreGame = false;
            super.startActivity(new Intent(this, MoreGameActivity.class));
            finish();
        } else if(intent.getIntExtra("OPEN_URL", 0)==3){
            // Code 3 forwards the static title and url set by checkTransNewApp as the "title" and
            // "url_app" extras; this activity is not finished, so the dialog opens on top of it.
            Intent intent1 = new Intent(UnityActivityLpm.this, DialogNewApp.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url_app", url);
            intent1.putExtras(bundle);
            super.startActivity(intent1);
        } else {
            super.startActivity(intent);
        }
    }

    /**
     * Sends the serialized preferences from getPreferencePlayer to Constants.URL and only logs the
     * reply. It is called from checkTransNewApp, which runs off the UI thread, as network I/O on
     * the main thread fails on Android.
     */
    public void backUpDataPlayer() {
        String data_player = getPreferencePlayer();
        Log.d(Constants.TAG, "data_player_pref: " + data_player);
        try {
            // Form-encoded body: the package id as pid and the URL-encoded preference dump as
            // data.
            String data = "pid=" + packageName + "&data=" + URLEncoder.encode(data_player, "UTF-8");
            URL url = new URL(Constants.URL);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(data.getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();
            int status = connection.getResponseCode();
            Log.d(Constants.TAG, "response code: " + status);
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    // Lines are rejoined with '\r'; JSON parsing ignores this whitespace between
                    // tokens.
                    response.append('\r');
                }
                rd.close();
                JSONObject json = new JSONObject(response.toString());
                // The "data" field holds JSON as a string, so it is parsed a second time; a
                // missing field throws and ends up in the catch below.
                JSONObject json_data_item = new JSONObject(json.getString("data"));
                Log.d(Constants.TAG, "json data post data player: " + json_data_item);
            }
        } catch (Exception e) {
            Log.d(Constants.TAG, "error post data player: " + e);
        }
    }

    /**
     * Restores preferences from text in the format built by getPreferencePlayer, one "prefFile
     * type key value" entry per line.
     */
    public void backUpData(String data) {
        List<String> list_lines = Arrays.asList(data.split("\n"));
        for (int i = 0; i < list_lines.size(); i++) {
            // The split limit of 4 keeps any spaces inside the value: "game Integer level 12"
            // gives file "game", type "Integer", key "level" and value "12", which is stored with
            // putInt. A line with fewer than four parts throws IndexOutOfBoundsException, and a
            // non-numeric Integer value throws NumberFormatException.
            List<String> list_item = Arrays.asList(list_lines.get(i).split(" ", 4));
            String key = list_item.get(2).trim();
            String value = list_item.get(3).trim();
            String type = list_item.get(1).trim();
            String pref = list_item.get(0).trim();
            SharedPreferences sharedPreferences = this.getSharedPreferences(pref, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (type.equals("String")) {
                editor.putString(key, value);
            } else if (type.equals("Integer")) {
                editor.putInt(key, Integer.parseInt(value));
            } else if (type.equals("Boolean")) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            }
            // apply is called even for unknown type names, in which case it writes nothing.
            editor.apply();
        }
    }

    /**
     * Serializes String, Integer and Boolean entries of each preference file whose name contains
     * the package name, one "prefFile type key value" line each. Other types such as Long, Float
     * or string sets are left out.
     */
    private String getPreferencePlayer() {
        File prefsdir = new File(this.getApplicationInfo().dataDir, "shared_prefs");
        StringBuilder builder = new StringBuilder();
        if (prefsdir.exists() && prefsdir.isDirectory()) {
            String[] list = prefsdir.list();
            Log.d(Constants.TAG, "name: " + list.length);
            for (int i = 0; i < list.length; i++) {
                if (list[i].contains(packageName)) {
                    // Strips the ".xml" suffix (four characters) to get the name accepted by
                    // getSharedPreferences, so "settings.xml" becomes "settings".
                    String preffile = list[i].substring(0, list[i].length() - 4);
                    SharedPreferences prefs = this.getSharedPreferences(preffile, MODE_PRIVATE);
                    Map<String, ?> map = prefs.getAll();
                    for (Map.Entry<String, ?> entry : map.entrySet()) {
                        if (entry.getValue().getClass().equals(String.class)) {
                            builder.append(preffile + " String " + entry.getKey() + " " + entry.getValue());
                            builder.append("\n");
                            Log.d(Constants.TAG, preffile + " String " + entry.getKey() + " " + entry.getValue());
                        } else if (entry.getValue().getClass().equals(Integer.class)) {
                            builder.append(preffile + " Integer " + entry.getKey() + " " + entry.getValue());
                            builder.append("\n");
                            Log.d(Constants.TAG, preffile + " Integer " + entry.getKey() + " " + entry.getValue());
                        } else if (entry.getValue().getClass().equals(Boolean.class)) {
                            builder.append(preffile + " Boolean " + entry.getKey() + " " + entry.getValue());
                            builder.append("\n");
                            Log.d(Constants.TAG, preffile + " Boolean " + entry.getKey() + " " + entry.getValue());
                        }
                    }
                }
            }
        }
        return builder.toString();
    }
    /**
     * Builds the same line format as getPreferencePlayer for a single preference file, adds a
     * closing separator and writes the text to backup_data.txt.
     */
    private void getTypeData(String preffile) {
        SharedPreferences prefs = this.getSharedPreferences(preffile, MODE_PRIVATE);
        Map<String, ?> map = prefs.getAll();
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getValue().getClass().equals(String.class)) {
                builder.append(preffile + " String " + entry.getKey() + " " + entry.getValue());
                builder.append("\n");
                Log.d(Constants.TAG, "data type: " + "String" + "----key is " + entry.getKey() + " and " + "value is " + entry.getValue());
            } else if (entry.getValue().getClass().equals(Integer.class)) {
                builder.append(preffile + " Integer " + entry.getKey() + " " + entry.getValue());
                builder.append("\n");
                Log.d(Constants.TAG, "data type: " + "Integer" + "----key is " + entry.getKey() + " and " + "value is " + entry.getValue());
            } else if (entry.getValue().getClass().equals(Boolean.class)) {
                builder.append(preffile + " Boolean " + entry.getKey() + " " + entry.getValue());
                builder.append("\n");
                Log.d(Constants.TAG, "data type: " + "boolean" + "----key is " + entry.getKey() + " and " + "value is " + entry.getValue());
            }
        }
        builder.append("===========");
        try {
            File file = new File(Environment.DIRECTORY_DOCUMENTS, "backup_data.txt");
            FileWriter writer = new FileWriter(file);
            writer.append(builder);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.d(Constants.TAG, "error: " + e);
            // An IOException is logged and then rethrown unchecked, so the caller sees the
            // failure.
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the screen with a centred 200x200 red-tinted spinner and shows a modal "NO
     * INTERNET" dialog that can't be cancelled by back or by an outside touch.
     */
    public void show_dialog() {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(layout);
        final ProgressBar progressBar = new ProgressBar(this);
        LinearLayout.LayoutParams layoutProgress = new LinearLayout.LayoutParams(200, 200);
        layoutProgress.gravity = Gravity.CENTER_VERTICAL;
        progressBar.setLayoutParams(layoutProgress);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
        linearLayout.addView(progressBar);
        setContentView(linearLayout);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The RETRY listener is null here because a dialog button closes the dialog by default; a
        // listener set on the button itself after show() replaces that, so the dialog stays under
        // this code's control.
        alertDialog.setTitle("NO INTERNET").setMessage("Please connect your network!!").setPositiveButton("RETRY", null);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        progressBar.setVisibility(View.INVISIBLE);
        // getButton returns the button only after show(), which is why this listener is attached
        // after show() is called.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                dialog.hide();
                // With a network: the dialog is closed and load_config runs on a new thread.
                // Without one: the spinner is shown for 4000 ms, then the dialog appears again for
                // another try.
                if(isInternetConnection()){
                    dialog.dismiss();
                    progressBar.setVisibility(View.INVISIBLE);
                    onBackPressed();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            load_config();
                        }
                    });
                    thread.start();
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            dialog.show();
                        }
                    }, 4000);
                }
            }
        });
    }

    /**
     * Returns true whenever an active network exists, judged only by non-null capabilities; no
     * internet reachability or validation is checked.
     */
    public boolean isInternetConnection() {
        boolean isNetwork = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (networkCapabilities == null) {
            isNetwork = false;
        } else {
            isNetwork = true;
        }
        return isNetwork;
    }

    /**
     * Must be called off the UI thread because of the blocking request below. Navigation to the
     * Unity player is posted first, so the player opens no matter how the fetch ends, and the rest
     * fills the cache and the ad list in the background.
     */
    public void load_config() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent_new_app = new Intent(UnityActivityLpm.this, MessagingUnityPlayerActivity.class);
                intent_new_app.putExtra("OPEN_URL", 4);
                startActivity(intent_new_app);
            }
        });
        // uuid is kept in the field but used only in this request.
        uuid = apiManager.getUuid();
        SharedPreferences.Editor editor = sharedPref.edit();
        try {
            Locale locale = getResources().getConfiguration().getLocales().get(0);

            // Parameters are joined unencoded, except that the values come from the device and
            // locale; the battery values are the strings set in onCreate.
            String data = "pid=" + packageName + "&is_update=true&device_id=" + uuid + "&device=" + apiManager.getDeviceName() + "&lc=" + locale.getCountry() + "&lg=" + locale.getLanguage() + "&installer=" + getInstaller(this) + "&battery_status=" + isCharging + "&battery_ac=" + pin_ac + "&is_developer=" + apiManager.isDevMode(this) + "&build=" + apiManager.getAppBuild(this);
            StringBuilder response = apiManager.getResponseData(data);

            JSONObject json = new JSONObject(response.toString());
            JSONObject json_data_item = new JSONObject(json.getString("data"));
            // Only the inner "data" object is cached under tag_data, which is the form
            // loadConfigOffline parses on the next launch.
            editor.putString(Constants.tag_data, json_data_item.toString());
            editor.apply();
            Log.d(Constants.TAG, "json data: " + json_data_item);
            JSONArray jsonArray_more_game = new JSONArray(json_data_item.getString("ad_list"));
            // Downloads icons and banners into the cache dir so a later offline load can decode
            // them by app id.
            convertDataAdList(jsonArray_more_game);
            checkTransNewApp(json_data_item);

        } catch (Exception e) {
            Log.d(Constants.TAG, "Error fetch api deasy: " + e);
        }
    }

    private void loadConfigOffline(SharedPreferences pref) {
        try {
            // Any failure in this try block, whether bad JSON or any of the keys read below
            // missing, goes to the catch, which clears the cache and falls back to load_config.
            String data = pref.getString(Constants.tag_data, "error");
            JSONObject json_data_item = new JSONObject(data);
            JSONArray jsonArray_more_game = new JSONArray(json_data_item.getString("ad_list"));
            // The value is discarded; the call only makes a cached config lacking
            // "random_show_more_game" count as invalid by throwing.
            json_data_item.getInt("random_show_more_game");
            boolean is_network = json_data_item.getBoolean("is_network");
            boolean is_show_more_game = json_data_item.getBoolean("is_show_loading_more_game");
            // is_network from the config means a connection is required; without an active network
            // only the retry dialog is shown and no screen is started.
            if (is_network) {
                is_network = isInternetConnection();
                if (!is_network) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show_dialog();
                        }
                    });
                } else {
                    getDataAdListOffline(jsonArray_more_game, is_show_more_game);
                    checkTransNewApp(json_data_item);
                }
            } else {
                getDataAdListOffline(jsonArray_more_game, is_show_more_game);
                checkTransNewApp(json_data_item);
            }
        } catch (Exception e) {
            pref.edit().remove(Constants.tag_data).apply();
            // Runs on the same worker thread that called this method, so the network fetch stays
            // off the UI thread.
            load_config();
        }
    }
    /**
     * Rebuilds InfoApp entries from the cached config and the bitmaps that convertDataAdList
     * saved, then navigates through customStartActivity.
     */
    private void getDataAdListOffline(JSONArray jsonArray_more_game, boolean is_show_more_game) {
        try {
            for (int index = 0; index < jsonArray_more_game.length(); index++) {
                JSONObject item = jsonArray_more_game.getJSONObject(index);
                // Entries that have a non-null "relation" value are logged and skipped; only
                // standalone entries are added.
                if (item.isNull("relation")) {
                    Bitmap myBitmap_banner = null;
                    // Cache file names use the app id with dots replaced, so "a.b.c" reads "a_b_c"
                    // and "a_b_c_banner"; decodeFile gives null when a file is missing or
                    // unreadable.
                    String tmp_app_id = item.getString("app_id").replace(".", "_");
                    Bitmap myBitmap_icon = BitmapFactory.decodeFile(getCacheDir() + "/" + tmp_app_id);
                    if (!item.getString("banner").equals("")) {
                        myBitmap_banner = BitmapFactory.decodeFile(getCacheDir() + "/" + tmp_app_id + "_banner");
                    }
                    InfoApp.getInstance().add(new InfoApp(item.getString("app_name"), item.getString("description"), myBitmap_icon, item.getString("app_id"), myBitmap_banner, item.getString("label")));
                } else {
                    Log.d(Constants.TAG, "Have relation");
                }
            }
            customStartActivity(is_show_more_game);
        } catch (Exception e) {
            Log.d(Constants.TAG, "Error list more game" + e);

        }
    }

    /**
     * Online counterpart of getDataAdListOffline: downloads each icon and banner, caches them as
     * PNG at quality 100, and adds the entries to InfoApp.
     */
    private void convertDataAdList(JSONArray jsonArray_more_game) {
        try {
            for (int index = 0; index < jsonArray_more_game.length(); index++) {
                JSONObject item = jsonArray_more_game.getJSONObject(index);
                if (item.isNull("relation")) {
                    InputStream in_icon = new URL(item.getString("icon")).openStream();
                    Bitmap bm_icon = BitmapFactory.decodeStream(in_icon);
                    in_icon.close();
                    String tmp_app_id = item.getString("app_id").replace(".", "_");
                    // The cache file is created even when decoding failed, in which case it stays
                    // empty and a later decodeFile on it returns null.
                    FileOutputStream outStream = new FileOutputStream(new File(getCacheDir(), tmp_app_id));
                    if (bm_icon != null) {
                        bm_icon.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    }
                    outStream.flush();
                    outStream.close();
                    Bitmap bm_banner = null;
                    String banner_url = item.getString("banner");
                    // An empty banner URL means the entry has no banner; it is added with a null
                    // banner bitmap.
                    if (!banner_url.equals("")) {
                        InputStream in_banner = new URL(banner_url).openStream();
                        bm_banner = BitmapFactory.decodeStream(in_banner);
                        in_banner.close();
                        FileOutputStream os_banner = new FileOutputStream(new File(getCacheDir(), tmp_app_id + "_banner"));
                        if (bm_banner != null) {
                            bm_banner.compress(Bitmap.CompressFormat.PNG, 100, os_banner);
                        }
                        os_banner.flush();
                        os_banner.close();
                    }

                    Log.d(Constants.TAG, "item add new: " + item.getString("app_name"));
                    InfoApp.getInstance().add(new InfoApp(item.getString("app_name"), item.getString("description"), bm_icon, item.getString("app_id"), bm_banner, item.getString("label")));
                } else {
                    Log.d("plugin_debug", "Have relation");
                }
            }
        } catch (Exception e) {
            Log.d(Constants.TAG, "Error list more game" + e);
        }
    }

    /**
     * Code 2 opens the more-games screen and code 4 opens the Unity player; either way
     * startActivity finishes this activity. Both are posted to the UI thread because callers run
     * on worker threads.
     */
    private void customStartActivity(boolean is_show_more_game) {
        if (is_show_more_game) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent_more_game = new Intent(UnityActivityLpm.this, MoreGameActivity.class);
                    intent_more_game.putExtra("OPEN_URL", 2);
                    startActivity(intent_more_game);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent_new_app = new Intent(UnityActivityLpm.this, MessagingUnityPlayerActivity.class);
                    intent_new_app.putExtra("OPEN_URL", 4);
                    startActivity(intent_new_app);
                }
            });
        }
    }

    /**
     * Only the first notice is used. Its url and title are stored in the static fields before the
     * runnable is posted, so the code-3 branch of startActivity can read them.
     */
    private void checkTransNewApp(JSONObject json_data_item) {
        try {
            if (json_data_item.getBoolean("is_noti")) {
                JSONArray jsonArray = new JSONArray(json_data_item.getString("notices"));
                if (jsonArray.length() > 0) {
                    JSONObject item = jsonArray.getJSONObject(0);
                    url = item.getString("url");
                    title = item.getString("title");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The update dialog is shown only for a Play Store app-details link;
                            // other URLs are stored but open nothing.
                            if (url.startsWith("https://play.google.com/store/apps/details")) {
                                Intent intent_new_app = new Intent(UnityActivityLpm.this, DialogNewApp.class);
                                intent_new_app.putExtra("OPEN_URL", 3);
                                startActivity(intent_new_app);
                            }
                        }
                    });
                    // When is_live is false, player preferences are uploaded on the calling
                    // thread, whatever the notice URL was.
                    if (!json_data_item.getBoolean("is_live")) {
                        backUpDataPlayer();
                    }
                } else {
                    Log.d(Constants.TAG, "Notices null!!!");
                }
            }
        } catch (Exception e) {
            Log.d(Constants.TAG, "Error check update app!!" + e);
        }
    }
}
