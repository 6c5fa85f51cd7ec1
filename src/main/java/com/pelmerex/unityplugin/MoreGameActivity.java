/*
 * Shows a full-screen list of other apps to try, plus a play button, a back button that appears
 * only in the in-app case, and a hidden group of three social icons, all built in code for the
 * current orientation. onCreate builds the views, reads the battery values once, then connects the
 * list to MoreGameAdapter over the shared InfoApp list. Tapping a row opens that app's store page
 * and sends a click report through ApiManager on a background thread. The play button and back
 * navigation return to the Unity player and reload config in the background. Every launch goes
 * through the overridden startActivity, which reroutes intents by a URL marker or by the OPEN_URL
 * extra, while Constants.checkInAppMoreGame (set to true by MoreGameInAppActivity) decides the
 * report's position type and how back behaves.
 */
package com.pelmerex.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class MoreGameActivity extends Activity {

    /**
     * Application context, used instead of the activity for assets, resources and ApiManager; set
     * first in onCreate and read later by the click and play handlers.
     */
    Context context;

    /**
     * Created in onCreate from the application context; supplies the battery, device, build and
     * installer values, sends the click report and runs the config reload.
     */
    private ApiManager apiManager;

    /**
     * Both come from apiManager.getBattery() once in onCreate (index 0 and index 1) and are sent
     * as battery_status and battery_ac, so a report carries the values from when the screen
     * opened, not from when the row was tapped.
     */
    private String isCharging;
    private String pin_ac;
    /**
     * Written by the click thread just before each report is built, so it is set from a background
     * thread rather than the main thread.
     */
    private String uuid;
    /**
     * This app's package id, sent as pid in every click report.
     */
    private String packageName;

    public MoreGameActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Any exception while hiding the action bar is ignored, so the screen is still built.
        try {
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        } catch (Exception e) {
        }

        context = getApplicationContext();
        packageName = getPackageName();
        apiManager = new ApiManager(context);
        // full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // One list view is shared by both orientation branches; each branch only gives it
        // different layout params, and the adapter and click listener are attached after the
        // switch.
        ListView listView = new ListView(this);
        listView.setDividerHeight(-50);
        listView.setDivider(null);

        LinearLayout linearLayout_parents;
        LinearLayout linearLayout_child;
        LinearLayout.LayoutParams listParam;
        LinearLayout.LayoutParams inforApp;
        LinearLayout.LayoutParams inforApp_2;
        LinearLayout.LayoutParams inforApp_3;
        LinearLayout.LayoutParams linearParam;

        LinearLayout.LayoutParams linearParam3;

        // Created before the switch so the listeners wired after it reach whichever layout was
        // built.
        ImageView imageView_play = new ImageView(this);
        ImageView imageView_back = new ImageView(this);

        RelativeLayout rlv_bar;
        TextView textView;

        // The layout is chosen once per creation from the current orientation; a value other than
        // landscape or portrait matches no case, so no content view is set.
        int orientation = context.getResources().getConfiguration().orientation;

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                // Landscape: a horizontal row holding a weight-5 column (title bar over the list),
                // then the play button, then a weight-1 social column that starts hidden; while
                // that column is GONE, the list column takes all the width the fixed-width play
                // button leaves.
                linearLayout_parents = new LinearLayout(this);
                linearLayout_parents.setOrientation(LinearLayout.HORIZONTAL);
                linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearLayout_parents.setLayoutParams(linearParam);

                linearLayout_child = new LinearLayout(this);
                linearLayout_child.setOrientation(LinearLayout.VERTICAL);
                linearParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                linearParam.weight = 5;
                linearLayout_child.setLayoutParams(linearParam);

                rlv_bar = new RelativeLayout(this);
                // The title bar is a fixed 150 px high; the title and the back button overlap
                // inside it, with the back button pinned to the top-start corner 35 px down.
                RelativeLayout.LayoutParams paramsBar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
                rlv_bar.setLayoutParams(paramsBar);

                textView = new TextView(this);
                linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
                linearParam.gravity = Gravity.CENTER;
                textView.setLayoutParams(linearParam);
                textView.setText("TRY OUT MORE GAME & APP");
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                // Each image is read from the app's assets folder; a missing file turns the
                // IOException into a RuntimeException, so every asset named in this method must be
                // packaged or onCreate fails.
                try {
                    textView.setBackground(
                            Drawable.createFromStream(context.getAssets().open("background_text.png"), null));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                rlv_bar.addView(textView);

                RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(100, 100);
                paramsBack.addRule(RelativeLayout.ALIGN_PARENT_START);
                paramsBack.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paramsBack.topMargin = 35;
                imageView_back.setLayoutParams(paramsBack);
                // Back starts hidden and is shown at the end of onCreate only when
                // checkInAppMoreGame is true.
                imageView_back.setVisibility(View.GONE);
                try {
                    imageView_back.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("btn_back.png"), null));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                rlv_bar.addView(imageView_back);


                linearLayout_child.addView(rlv_bar);

                listParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listView.setLayoutParams(listParam);
                linearLayout_child.addView(listView);

                linearLayout_parents.addView(linearLayout_child);

                // The play button is fixed at 600 by 200 px and centred vertically, with 100 px on
                // its left and 50 px on its right.
                linearParam3 = new LinearLayout.LayoutParams(600, 200);
                linearParam3.gravity = Gravity.CENTER;
                // listParam is the same object already set on the list view, so changing its
                // weight here still applies to the list.
                listParam.weight = 2;
                linearParam3.leftMargin = 100;
                linearParam3.rightMargin = 50;
                imageView_play.setLayoutParams(linearParam3);

                try {
                    imageView_play.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("btn_play.png"), null));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                linearLayout_parents.addView(imageView_play);

                // Right-hand column of three icon-and-label items, each with height 0 and weight 1
                // so they split the column height into thirds; the whole column is GONE, so it
                // takes no space until it is made visible.
                linearLayout_child = new LinearLayout(this);
                linearLayout_child.setVisibility(View.GONE);
                linearLayout_child.setOrientation(LinearLayout.VERTICAL);
                linearLayout_child.setGravity(Gravity.CENTER);
                linearParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                linearParam.weight = 1;
                linearLayout_child.setLayoutParams(linearParam);

                LinearLayout child = new LinearLayout(this);
                child.setGravity(Gravity.CENTER);
                child.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams linearParam2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                linearParam2.weight = 1;
                child.setLayoutParams(linearParam2);

                LinearLayout.LayoutParams imageViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(imageViewParam);
                try {
                    imageView.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("icon_facebook.png"), null)
                    );
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                child.addView(imageView);
                TextView textViewSocial  = new TextView(this);
                textViewSocial.setTextSize(10);
                textViewSocial.setText("FACEBOOK");
                inforApp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewSocial.setLayoutParams(inforApp);
                child.addView(textViewSocial);
                linearLayout_child.addView(child);

                child = new LinearLayout(this);
                child.setGravity(Gravity.CENTER);
                child.setOrientation(LinearLayout.VERTICAL);
                inforApp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0);
                inforApp.weight = 1;
                child.setLayoutParams(inforApp);
                // inforApp is reassigned here; the previous object stays attached to the child
                // layout, so reusing the variable does not change that layout.
                inforApp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView = new ImageView(this);
                imageView.setLayoutParams(inforApp);
                try {
                    imageView.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("icon_telegram.png"), null)
                    );
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                child.addView(imageView);
                textViewSocial  = new TextView(this);
                textViewSocial.setTextSize(10);
                textViewSocial.setText("TELEGRAM");
                inforApp_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewSocial.setLayoutParams(inforApp_2);
                child.addView(textViewSocial);
                linearLayout_child.addView(child);

                child = new LinearLayout(this);
                child.setGravity(Gravity.CENTER);
                child.setOrientation(LinearLayout.VERTICAL);

                inforApp_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0);
                inforApp_3.weight = 1;
                child.setLayoutParams(inforApp_3);

                inforApp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView = new ImageView(this);
                imageView.setLayoutParams(inforApp);
                try {
                    imageView.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("icon_discord.png"), null)
                    );
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                child.addView(imageView);
                textViewSocial  = new TextView(this);
                textViewSocial.setTextSize(10);
                textViewSocial.setText("DISCORD");
                inforApp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewSocial.setLayoutParams(inforApp);
                child.addView(textViewSocial);
                linearLayout_child.addView(child);


                linearLayout_parents.addView(linearLayout_child);

                // setContentView is called inside each branch because each branch builds a
                // different root view.
                setContentView(linearLayout_parents);
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {


                // Portrait: a relative root holding a vertical column, with the back button added
                // after the column so it is drawn on top of the title at the top-start corner.
                RelativeLayout relativeLayout_parent = new RelativeLayout(this);
                ViewGroup.LayoutParams relativeParam_parent = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                relativeLayout_parent.setLayoutParams(relativeParam_parent);

                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                linearLayout.setLayoutParams(linearParam);

                textView = new TextView(this);
                linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                linearParam.weight = 1;
                linearParam.gravity = Gravity.CENTER;
                textView.setLayoutParams(linearParam);
                textView.setText("TRY OUT MORE GAME & APP");
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                try {
                    textView.setBackground(
                            Drawable.createFromStream(context.getAssets().open("background_text.png"), null));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                linearLayout.addView(textView);

                // Weights in this column are title 1, list 9, play button 1 and social row 1, but
                // a GONE child takes no share, so the visible weights sum to 11. For example, with
                // 1100 px left after the play button's own height and its 20 px margin, the title
                // gets 100 px, the list 900 px, and the play button 100 px extra.
                listParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                listParam.weight = 9;
                listView.setLayoutParams(listParam);

                linearLayout.addView(listView);
                relativeLayout_parent.addView(linearLayout);

                // Width is fixed at 600 px and height comes from the image; its weight of 1 adds a
                // share of the leftover height on top of that.
                linearParam3 = new LinearLayout.LayoutParams(600,ViewGroup.LayoutParams.WRAP_CONTENT);
                linearParam3.gravity = Gravity.CENTER;
                linearParam3.weight = 1;
                linearParam3.topMargin = 20;
                imageView_play.setLayoutParams(linearParam3);

                try {
                    imageView_play.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("btn_play.png"), null));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                linearLayout.addView(imageView_play);

                // hidden row of social icons
                linearLayout_child = new LinearLayout(this);
                // Hidden like the landscape column, but horizontal here: each of the three items
                // gets width 0 and weight 1, so they split the row width evenly.
                linearLayout_child.setVisibility(View.GONE);
                linearLayout_child.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout_child.setGravity(Gravity.CENTER);
                linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                linearParam.weight = 1;
                linearLayout_child.setLayoutParams(linearParam);


                LinearLayout child = new LinearLayout(this);
                child.setGravity(Gravity.CENTER);
                child.setOrientation(LinearLayout.VERTICAL);

                inforApp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                inforApp.weight = 1;

                child.setLayoutParams(inforApp);
                inforApp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(inforApp);
                try {
                    imageView.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("icon_facebook.png"), null)
                    );
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                child.addView(imageView);
                TextView textViewSocial  = new TextView(this);
                textViewSocial.setTextSize(10);
                textViewSocial.setText("FACEBOOK");
                inforApp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewSocial.setLayoutParams(inforApp);
                child.addView(textViewSocial);
                linearLayout_child.addView(child);

                child = new LinearLayout(this);
                child.setGravity(Gravity.CENTER);
                child.setOrientation(LinearLayout.VERTICAL);

                inforApp_2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                inforApp_2.weight = 1;

                child.setLayoutParams(inforApp_2);

                inforApp_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView = new ImageView(this);
                imageView.setLayoutParams(inforApp_2);
                try {
                    imageView.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("icon_telegram.png"), null)
                    );
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                child.addView(imageView);
                textViewSocial  = new TextView(this);
                textViewSocial.setTextSize(10);
                textViewSocial.setText("TELEGRAM");
                inforApp_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewSocial.setLayoutParams(inforApp_2);
                child.addView(textViewSocial);
                linearLayout_child.addView(child);

                child = new LinearLayout(this);
                child.setGravity(Gravity.CENTER);
                child.setOrientation(LinearLayout.VERTICAL);

                inforApp_3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                inforApp_3.weight = 1;

                child.setLayoutParams(inforApp_3);
                inforApp_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView = new ImageView(this);
                imageView.setLayoutParams(inforApp_3);
                try {
                    imageView.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("icon_discord.png"), null)
                    );
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                child.addView(imageView);
                textViewSocial  = new TextView(this);
                textViewSocial.setTextSize(10);
                textViewSocial.setText("DISCORD");
                inforApp_3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewSocial.setLayoutParams(inforApp_3);
                child.addView(textViewSocial);
                linearLayout_child.addView(child);

                linearLayout.addView(linearLayout_child);

                // Same corner placement as in landscape, but 40 px from the top instead of 35 px.
                RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(100, 100);
                paramsBack.addRule(RelativeLayout.ALIGN_PARENT_START);
                paramsBack.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paramsBack.topMargin = 40;
                imageView_back.setLayoutParams(paramsBack);
                imageView_back.setVisibility(View.GONE);
                try {
                    imageView_back.setImageDrawable(
                            Drawable.createFromStream(context.getAssets().open("btn_back.png"), null));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                // Added after the column so it sits above it in drawing order.
                relativeLayout_parent.addView(imageView_back);

                setContentView(relativeLayout_parent);
                break;
            }
        }

        // Picked once when the screen is created and captured by the click listener, so every
        // report from this screen sends the same position type.
        String typePosition = Constants.checkInAppMoreGame ? Constants.InAppMoreGame : Constants.MoreGame;

        // Read once here on the main thread; the two entries go into the fields that the click
        // thread later sends.
        String[] battery = apiManager.getBattery();
        isCharging = battery[0];
        pin_ac = battery[1];

        // Only the first locale in the device's list is used; its country and language codes go
        // into each report as lc and lg.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);

        // The adapter and the click handler both read InfoApp.getInstance(), so a row's position i
        // is used as the index into that same list when it is tapped.
        MoreGameAdapter moreGameAdapter = new MoreGameAdapter(getApplicationContext(), InfoApp.getInstance());
        listView.setAdapter(moreGameAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The store URL is built from the tapped app's app_id, and setPackage limits the
                // intent to the store package. If no activity there can handle it, startActivity
                // throws ActivityNotFoundException. The intent has no OPEN_URL extra, so unless
                // app_id contains the lref marker, the override passes it on unchanged.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + InfoApp.getInstance().get(i).app_id));
                intent.setPackage("com.android.vending");
                startActivity(intent);

                // The report runs on its own thread, started after the store intent, so the
                // request neither blocks the main thread nor delays opening the page.
                Thread thread_post_appid = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            uuid = apiManager.getUuid();

                            // For example, tapping the third row (i = 2) sends position=2 and
                            // ref_ad set to that row's app_id, along with device, build, installer
                            // and battery values.
                            String data = "pid=" + packageName + "&is_update=true&ref_ad=" + InfoApp.getInstance().get(i).app_id + "&device=" + apiManager.getDeviceName() + "&device_id=" + uuid + "&lc=" + locale.getCountry() + "&lg=" + locale.getLanguage() + "&position=" + i +
                                    "&type_position=" + typePosition + "&is_developer=" + apiManager.isDevMode(context) + "&build=" + apiManager.getAppBuild(context) + "&installer="+ apiManager.getInstaller(context)+ "&battery_status=" + isCharging + "&battery_ac=" + pin_ac;

                            // The response must be JSON whose data field is itself a JSON string;
                            // it is parsed only to be logged, and any failure in the request or
                            // parsing is caught and logged, so a failed report never reaches the
                            // user.
                            StringBuilder response = apiManager.getResponseData(data);

                            JSONObject json = new JSONObject(response.toString());
                            JSONObject json_data_item;
                            json_data_item = new JSONObject(json.getString("data"));

                            Log.d(Constants.TAG, "response click item more game: " + json_data_item);
                        } catch (Exception e) {
                            Log.d(Constants.TAG, "Error click item more game!!!" + e);
                        }
                    }
                });

                thread_post_appid.start();

            }
        });

        imageView_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extra value 4 makes the overridden startActivity launch a fresh
                // MessagingUnityPlayerActivity intent and finish this screen; the extra itself is
                // not passed on.
                Intent intent_new_app = new Intent(MoreGameActivity.this, MessagingUnityPlayerActivity.class);

                intent_new_app.putExtra("OPEN_URL", 4);

                startActivity(intent_new_app);

                // The config reload starts after this activity has already been finished; it runs
                // on a plain thread that is not tied to the activity's lifecycle.
                Thread thread_reload = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        apiManager.load_config();
                    }
                });

                thread_reload.start();



            }
        });


        // Only in the in-app case does back get a visible button; it goes through onBackPressed,
        // which in that case does not launch the Unity player.
        if (Constants.checkInAppMoreGame) {
            imageView_back.setVisibility(View.VISIBLE);
            imageView_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * The default back handling finishes this activity first. If the screen was not opened in-app,
     * it then launches the Unity player through the same OPEN_URL 4 route as the play button and
     * reloads config in the background.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        if (!Constants.checkInAppMoreGame) {
            Intent intent_new_app = new Intent(this, MessagingUnityPlayerActivity.class);

            intent_new_app.putExtra("OPEN_URL", 4);

            startActivity(intent_new_app);

            Thread thread_reload = new Thread(new Runnable() {
                @Override
                public void run() {
                    apiManager.load_config();
                }
            });

            thread_reload.start();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs only when the manifest lets this activity handle configuration changes itself;
     * otherwise a rotation recreates the activity and onCreate builds the layout for the new
     * orientation. The fullscreen flag is added again here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Every startActivity call from this activity, including those from its listeners, passes
     * through here. Checks run in order: a data URL containing lref=more_game reopens this screen;
     * otherwise the OPEN_URL extra (0 when absent) picks the target. Rerouted launches call
     * super.startActivity with a new intent so they do not loop back into this method.
     */
    @Override
    public void startActivity(Intent intent) {

        Uri url = intent.getData();

        if (url != null && url.toString().contains("lref=more_game")) {
            super.startActivity(new Intent(this, MoreGameActivity.class));
        } else if (intent.getIntExtra("OPEN_URL", 0) == 2) {

            // Value 2 opens another copy of this screen without finishing this one.
            super.startActivity(new Intent(this, MoreGameActivity.class));
        } else if (intent.getIntExtra("OPEN_URL", 0) == 3) {

            // Value 3 shows DialogNewApp and closes this screen.
            super.startActivity(new Intent(this, DialogNewApp.class));

            finish();
        } else if (intent.getIntExtra("OPEN_URL", 0) == 4) {

            // Value 4, as sent by the play button and back handling, starts
            // MessagingUnityPlayerActivity with a new intent that carries no extras, then closes
            // this screen.
            super.startActivity(new Intent(this,
                    MessagingUnityPlayerActivity.class)
            );

            finish();
        } else
            super.startActivity(intent);
    }
}
