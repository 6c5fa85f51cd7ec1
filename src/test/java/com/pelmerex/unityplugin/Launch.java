package com.pelmerex.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import configserver.ConfigServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): opens the app under Robolectric as Android does from its launcher icon, with
 * the config server stand-in on loopback, and does the host's part and no more: the battery's
 * sticky broadcast (on battery), the install source (setting "installer"; none means not installed
 * from the store), the answer to the permission request (granted) and the main looper run while
 * the background work goes on. Constants.URL points at the server (settings "port" and "url").
 * It prints each activity the app reaches and what its screen shows: texts in quotes, buttons in
 * brackets, list rows in braces. Each line read from standard input taps what shows that text (a
 * button or a row; "#N" the Nth image, "back" the Back key); an empty line or the end of the input
 * closes the app, and setting "launches" opens it again, on the storage that it left.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private final List<Activity> screens = new ArrayList<>();
    /** The images of the screen printed last, numbered from 1. */
    private final List<View> images = new ArrayList<>();
    private Dialog dialog;
    private int toasts;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ConfigServer server = new ConfigServer(Integer.getInteger("port", 8765), new File("stubs/configserver/config.json"));
        String url = System.getProperty("url", "");
        Constants.URL = url.isEmpty() ? server.address() + "/api/v3/users/info" : url;
        String installer = System.getProperty("installer", "");
        System.out.println("config server stand-in at " + server.address() + "; Constants.URL = " + Constants.URL
                + "; installed by " + (installer.isEmpty() ? "no store" : installer));
        Host.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        Host.installedBy(installer.isEmpty() ? null : installer);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (int launch = 1; launch <= Integer.getInteger("launches", 1); launch++) {
            System.out.println("--- launch " + launch + ", from the launcher icon");
            // each launch is a new process of the app: its statics start anew
            InfoApp.getInstance().clear();
            Constants.checkInAppMoreGame = false;
            screens.clear();
            UnityActivityLpm launcher = Host.launch();
            show(launcher);
            Host.grantRequestedPermissions(launcher);
            follow();
            for (String tap = prompt(input); tap != null && !tap.isBlank(); tap = prompt(input)) {
                tap(tap.trim());
                follow();
                images.clear();
                System.out.println("== now " + (showsDialog() ? "the dialog" : top().getClass().getSimpleName()) + ": " + describe(screen(), images));
            }
            StringBuilder list = new StringBuilder("InfoApp's list:");
            for (InfoApp app : InfoApp.getInstance()) {
                list.append(" ").append(app.app_name).append(app.icon == null ? " (no icon" : " (icon " + app.icon.getWidth() + "x" + app.icon.getHeight())
                        .append(app.banner == null ? "" : ", banner " + app.banner.getWidth() + "x" + app.banner.getHeight()).append(");");
            }
            System.out.println(list);
        }
        server.stop();
    }

    private static String prompt(BufferedReader input) throws java.io.IOException {
        System.out.print("tap> ");
        String line = input.readLine();
        if (System.console() == null) {
            System.out.println(line == null ? "" : line);
        }
        return line;
    }

    /** Runs the app until it rests, opening each activity that it starts and printing what changed. */
    private void follow() {
        Host.settle(this::openStarted);
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            images.clear();
            System.out.println("== dialog: " + describe(dialog.getWindow().getDecorView(), images));
        }
        List<Toast> shown = shadowOf(Host.app()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("== toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    private void openStarted() {
        for (Intent next : Host.startedActivities()) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(Host.app().getPackageName())) {
                try {
                    show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            } else {
                System.out.println("-> " + next.getAction() + " " + next.getData() + (next.getPackage() == null ? "" : " in " + next.getPackage()));
            }
        }
    }

    private void show(Activity activity) {
        screens.add(activity);
        images.clear();
        String shows = describe(activity.getWindow().getDecorView(), images);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + (shows.isEmpty() ? "(no content)" : shows));
    }

    private Activity top() {
        Activity top = null;
        for (Activity activity : screens) {
            top = activity.isFinishing() ? top : activity;
        }
        return top;
    }

    private boolean showsDialog() {
        return dialog != null && dialog.isShowing();
    }

    private View screen() {
        return showsDialog() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Taps what shows the text on the screen printed last. */
    private void tap(String text) {
        if (text.equals("back")) {
            top().onBackPressed();
        } else if (text.matches("#\\d+") && Integer.parseInt(text.substring(1)) <= images.size()) {
            images.get(Integer.parseInt(text.substring(1)) - 1).performClick();
        } else if (!click(screen(), text)) {
            System.out.println("nothing to tap shows \"" + text + "\"");
        }
    }

    private boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText()) && view.performClick();
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (describe(row, new ArrayList<>()).contains("\"" + text + "\"")) {
                    return list.performItemClick(row, i, i) || true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts and images that the view shows, list rows in braces, images with a number to tap them by. */
    private static String describe(View view, List<View> images) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String shown = text.length() > 0 ? "\"" + text + "\"" : "(" + ((TextView) view).getHint() + ")";
            return view.hasOnClickListeners() ? "[" + shown + "] " : shown + " ";
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable == null) {
                return "";
            }
            images.add(view);
            return "[#" + images.size() + " image " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + "] ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                text.append("{ ").append(describe(adapter.getView(i, null, (ListView) view), images)).append("} ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(describe(((ViewGroup) view).getChildAt(i), images));
            }
        }
        return text.toString();
    }
}
