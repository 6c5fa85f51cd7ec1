package com.pelmerex.unityplugin;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One promoted app of the config's ad_list. getInstance() is the one shared list that the launcher
 * fills and the more-games screen shows and indexes by position.
 */
public class InfoApp {
    private static final ArrayList<InfoApp> instance = new ArrayList<>();

    public String app_name;
    public String description;
    public Bitmap icon;
    public String app_id;
    public Bitmap banner;
    public String label;

    public InfoApp(String app_name, String description, Bitmap icon, String app_id, Bitmap banner, String label) {
        this.app_name = app_name;
        this.description = description;
        this.icon = icon;
        this.app_id = app_id;
        this.banner = banner;
        this.label = label;
    }

    public static ArrayList<InfoApp> getInstance() {
        return instance;
    }
}
