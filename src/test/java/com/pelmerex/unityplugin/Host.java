package com.pelmerex.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part that a phone's system and store do, for the start and the tests alike: the
 * battery's sticky broadcast, the install source, the launcher, the answer to a permission request
 * and the main looper run while the app's background threads work.
 */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void battery(int status, int plugged) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** The package that installed the app; null when it was not installed by a store. */
    static void installedBy(String installer) {
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), installer);
    }

    /** Starts the app as its launcher icon does. */
    static UnityActivityLpm launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(UnityActivityLpm.class, intent).setup().get();
    }

    /** The system's answer to the activity's last permission request, if any: granted. */
    static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    /** The activities started since the last call, oldest first. */
    static List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent next = shadowOf(app()).getNextStartedActivity(); next != null; next = shadowOf(app()).getNextStartedActivity()) {
            started.add(0, next);
        }
        return started;
    }

    /** Runs the main looper until the app's background threads have ended, for ten seconds at most. */
    static void settle() {
        settle(() -> { });
    }

    /** The same, with what the host does after each run of the looper. */
    static void settle(Runnable eachRun) {
        for (int quiet = 0, runs = 0; quiet < 3 && runs < 200; runs++) {
            shadowOf(Looper.getMainLooper()).idle();
            eachRun.run();
            quiet = appThreadRunning() ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean appThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
