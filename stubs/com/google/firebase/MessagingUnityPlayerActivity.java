package com.google.firebase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Unity player activity of the Firebase Unity SDK, which no registry serves: the
 * game itself is not rebuilt. It shows a plain screen and, as the game's PlayerPrefs do, keeps its
 * state in preferences named after the package (here a count of the times it was opened).
 */
public class MessagingUnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
        int opened = prefs.getInt("opened", 0) + 1;
        prefs.edit().putInt("opened", opened).apply();
        TextView text = new TextView(this);
        text.setText("Unity player (stand-in), opened " + opened + " times");
        setContentView(text);
    }
}
