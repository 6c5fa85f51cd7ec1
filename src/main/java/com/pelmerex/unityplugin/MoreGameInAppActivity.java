/*
 * Intercepts launches from this activity: a data URL containing lref=more_game sets
 * Constants.checkInAppMoreGame and opens MoreGameActivity instead, while any other intent is
 * passed on unchanged.
 */
package com.pelmerex.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

public class MoreGameInAppActivity extends Activity {
    public MoreGameInAppActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void startActivity(Intent intent) {
        Uri url = intent.getData();

        if (url != null)
            Log.d(Constants.TAG, "URL: " + url);

        if (url != null && url.toString().contains("lref=more_game")) {
            // Set before the launch so MoreGameActivity reads it in onCreate and shows its back
            // button.
            Constants.checkInAppMoreGame = true;
            super.startActivity(new Intent(getApplicationContext(), MoreGameActivity.class));
        } else {
            super.startActivity(intent);
        }
    }

    public MoreGameInAppActivity(int i) {

    }
}
