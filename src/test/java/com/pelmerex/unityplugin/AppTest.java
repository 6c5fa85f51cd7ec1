package com.pelmerex.unityplugin;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import configserver.ConfigServer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs on battery, against the config server stand-in with the shipped config. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ConfigServer server;

    @Before
    public void startServer() throws IOException {
        server = new ConfigServer(0, new File("stubs/configserver/config.json"));
        Constants.URL = server.address() + "/api/v3/users/info";
        Constants.checkInAppMoreGame = false;
        InfoApp.getInstance().clear();
        Host.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
    }

    @After
    public void stopServer() {
        Host.settle();
        server.stop();
    }

    static List<Intent> started() {
        return Host.startedActivities();
    }

    static String startedClasses() {
        StringBuilder names = new StringBuilder();
        for (Intent intent : started()) {
            names.append(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName().replaceAll(".*\\.", "")).append(' ');
        }
        return names.toString().trim();
    }

    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View withText(View root, String text) {
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }
}
