package com.pelmerex.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.util.Random;

/**
 * Screen that poses a one-digit addition and leaves only through the Submit handler. The entered
 * text decides which activity follows.
 */
public class ErrorLoading extends Activity {
    private int x;
    private int y;

    /**
     * Left empty so Back does nothing. The user cannot leave this screen without submitting.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams paramsScroll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        scrollView.setLayoutParams(paramsScroll);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(params);
        TextView tvTitle = new TextView(this);
        tvTitle.setTextSize(22);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("Please choose the correct answer!");
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams pmTitle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmTitle.gravity = Gravity.CENTER;
        pmTitle.topMargin = 20;
        tvTitle.setLayoutParams(pmTitle);
        layout.addView(tvTitle);

        TextView tvQuestion = new TextView(this);
        tvQuestion.setTextSize(22);
        tvQuestion.setText("Question : ");
        LinearLayout.LayoutParams pmQuestion = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmQuestion.topMargin = 20;
        pmQuestion.leftMargin = 20;
        tvQuestion.setLayoutParams(pmQuestion);
        layout.addView(tvQuestion);

        LinearLayout rootAdd = new LinearLayout(this);
        rootAdd.setGravity(Gravity.CENTER);
        rootAdd.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams pmAdd = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmAdd.topMargin = 10;
        rootAdd.setLayoutParams(pmAdd);

        // x and y are each 0..9, so the expected sum is 0..18. A sum of 10 or more takes two digit
        // presses, e.g. 7 + 5 needs "1" then "2".
        Random randomX = new Random();
        x = randomX.nextInt(10);

        TextView tvX = new TextView(this);
        tvX.setTextSize(22);
        tvX.setText(x + " + ");
        LinearLayout.LayoutParams pmX = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmX.rightMargin = 10;
        tvX.setLayoutParams(pmX);
        rootAdd.addView(tvX);

        Random randomY = new Random();
        y = randomY.nextInt(10);

        TextView tvY = new TextView(this);
        tvY.setTextSize(22);
        tvY.setText(y + " = ");
        LinearLayout.LayoutParams pmY = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmY.rightMargin = 10;
        tvY.setLayoutParams(pmY);
        rootAdd.addView(tvY);

        // This is a TextView, not an EditText, so the keyboard cannot type into it. Text arrives
        // only through the digit buttons, and the hint shows while it is empty.
        final TextView answerInput = new TextView(this);
        answerInput.setTextSize(22);
        answerInput.setHint("?");
        LinearLayout.LayoutParams pmAnswer = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmAnswer.rightMargin = 50;
        answerInput.setLayoutParams(pmAnswer);
        rootAdd.addView(answerInput);
        layout.addView(rootAdd);

        final Button button0 = new Button(this);
        button0.setText("0");
        // Plain int sizes here are raw pixels, not dp, so buttons look larger or smaller depending
        // on screen density.
        LinearLayout.LayoutParams pmZero = new LinearLayout.LayoutParams(260,
                140);
        pmZero.rightMargin = 5;
        pmZero.gravity = Gravity.CENTER;
        pmZero.topMargin = 30;
        button0.setLayoutParams(pmZero);
        layout.addView(button0);

        LinearLayout rootNumber1 = new LinearLayout(this);
        rootNumber1.setGravity(Gravity.CENTER);
        rootNumber1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams pmRoot1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmRoot1.topMargin = 10;
        rootNumber1.setLayoutParams(pmRoot1);

        final Button button1 = new Button(this);
        button1.setText("1");
        button1.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams pm1 = new LinearLayout.LayoutParams(260,
                140);
        pm1.rightMargin = 5;
        button1.setLayoutParams(pm1);
        rootNumber1.addView(button1);

        final Button button2 = new Button(this);
        button2.setText("2");
        LinearLayout.LayoutParams pm1_ = new LinearLayout.LayoutParams(260,
                140);
        pm1_.rightMargin = 5;
        button2.setLayoutParams(pm1_);
        rootNumber1.addView(button2);

        final Button button3 = new Button(this);
        button3.setText("3");
        LinearLayout.LayoutParams pm1__ = new LinearLayout.LayoutParams(260,
                140);
        pm1__.rightMargin = 5;
        button3.setLayoutParams(pm1__);
        rootNumber1.addView(button3);
        layout.addView(rootNumber1);

        LinearLayout rootNumber2 = new LinearLayout(this);
        rootNumber2.setGravity(Gravity.CENTER);
        rootNumber2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams pmRoot2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmRoot2.topMargin = 10;
        rootNumber2.setLayoutParams(pmRoot2);

        final Button button4 = new Button(this);
        button4.setText("4");
        LinearLayout.LayoutParams pm2 = new LinearLayout.LayoutParams(260,
                140);
        pm2.rightMargin = 5;
        button4.setLayoutParams(pm2);
        rootNumber2.addView(button4);

        final Button button5 = new Button(this);
        button5.setText("5");
        LinearLayout.LayoutParams pm2__ = new LinearLayout.LayoutParams(260,
                140);
        pm2__.rightMargin = 5;
        button5.setLayoutParams(pm2__);
        rootNumber2.addView(button5);

        final Button button6 = new Button(this);
        button6.setText("6");
        LinearLayout.LayoutParams pm2_ = new LinearLayout.LayoutParams(260,
                140);
        pm2_.rightMargin = 5;
        button6.setLayoutParams(pm2_);
        rootNumber2.addView(button6);
        layout.addView(rootNumber2);

        LinearLayout rootNumber3 = new LinearLayout(this);
        rootNumber3.setGravity(Gravity.CENTER);
        rootNumber3.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams pmRoot3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmRoot3.topMargin = 10;
        rootNumber3.setLayoutParams(pmRoot3);

        final Button button7 = new Button(this);
        button7.setText("7");
        LinearLayout.LayoutParams pm3 = new LinearLayout.LayoutParams(260,
                140);
        pm3.rightMargin = 5;
        button7.setLayoutParams(pm3);
        rootNumber3.addView(button7);

        final Button button8 = new Button(this);
        button8.setText("8");
        LinearLayout.LayoutParams pm3__ = new LinearLayout.LayoutParams(260,
                140);
        pm3__.rightMargin = 5;
        button8.setLayoutParams(pm3__);
        rootNumber3.addView(button8);

        final Button button9 = new Button(this);
        button9.setText("9");
        LinearLayout.LayoutParams pm3_ = new LinearLayout.LayoutParams(260,
                140);
        pm3_.rightMargin = 5;
        button9.setLayoutParams(pm3_);
        rootNumber3.addView(button9);
        layout.addView(rootNumber3);

        final Button btn_submit = new Button(this);
        btn_submit.setText("Submit");
        LinearLayout.LayoutParams pmSubmit = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmSubmit.topMargin = 30;
        pmSubmit.gravity = Gravity.CENTER;
        btn_submit.setLayoutParams(pmSubmit);
        layout.addView(btn_submit);
        scrollView.addView(layout);

        // One Random feeds every colour, three channels per view. Only the Submit colour uses
        // alpha 100 and is partly transparent; the rest are fully opaque.
        Random random = new Random();
        int color1 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        scrollView.setBackgroundColor(color1);

        int color2 = android.graphics.Color.argb(100, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        btn_submit.setBackgroundColor(color2);

        int color3 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button1.setBackgroundColor(color3);

        int color4 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button2.setBackgroundColor(color4);

        int color5 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button3.setBackgroundColor(color5);

        int color6 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button4.setBackgroundColor(color6);

        int color7 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button5.setBackgroundColor(color7);

        int color8 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button6.setBackgroundColor(color8);

        int color9 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button7.setBackgroundColor(color9);

        int color10 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button8.setBackgroundColor(color10);

        int color11 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button9.setBackgroundColor(color11);

        int color0 = android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        button0.setBackgroundColor(color0);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching is an exact string comparison. "012" does not equal "12", and neither
                // extra digits nor a leading zero is trimmed.
                String pass = answerInput.getText().toString();
                // Any string that matches here is a number no greater than 18, so the "3333"
                // branch below is never reached by a correct sum.
                if (pass.equals(String.valueOf(x + y))) {
                    Intent intent_new_app = new Intent(
                            ErrorLoading.this,
                            MessagingUnityPlayerActivity.class);
                    // The OPEN_URL extra is read by the startActivity override below, not by the
                    // target. The override swaps in a fresh intent and finishes this screen.
                    intent_new_app.putExtra("OPEN_URL", 4);
                    startActivity(intent_new_app);
                } else if (pass.equals("3333")) {
                    // This preference is written before the activity switch. It is stored under
                    // "rxstart" for other code to read later.
                    SharedPreferences mPrefs = getSharedPreferences("rxstart", Context.MODE_PRIVATE);
                    mPrefs.edit().putString("yTest", "yyyyy").apply();
                    Intent intent_new_app = new Intent(
                            ErrorLoading.this,
                            MoreGameActivity.class);
                    intent_new_app.putExtra("OPEN_URL", 2);
                    startActivity(intent_new_app);
                } else {
                    Toast.makeText(ErrorLoading.this, "Error! Please choose again!", Toast.LENGTH_SHORT).show();
                    // A wrong answer clears the input so the next attempt starts empty. x and y
                    // stay the same until the activity is recreated.
                    answerInput.setText("");
                }
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press appends the button's own label. Keeping labels as single digits keeps
                // the built string a plain number.
                answerInput.setText(answerInput.getText() + "" + button1.getText());
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText(answerInput.getText() + "" + button2.getText());
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText(answerInput.getText() + "" + button3.getText());
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText(answerInput.getText() + "" + button4.getText());
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText(answerInput.getText() + "" + button5.getText());
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText(answerInput.getText() + "" + button6.getText());
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText(answerInput.getText() + "" + button7.getText());
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText(answerInput.getText() + "" + button8.getText());
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText(answerInput.getText() + "" + button9.getText());
            }
        });
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText(answerInput.getText() + "" + button0.getText());
            }
        });
        setContentView(scrollView);
    }

    @Override
    public void startActivity(Intent intent) {
        Uri uri = intent.getData();
        // The data URI is checked first, so an intent carrying "lref=more_game" goes to
        // MoreGameActivity whatever its OPEN_URL value.
        if (uri != null && uri.toString().contains("lref=more_game")) {
            // Replace URL intent with MoreGameActivity
            super.startActivity(new Intent(this, MoreGameActivity.class));
            // finish() removes this screen from the back stack, so Back from the next activity
            // does not return to the question.
            finish();
        } else if (intent.getIntExtra("OPEN_URL", 0) == 4) {
            // A new intent is built here, so the caller's extras and data are not forwarded to
            // MessagingUnityPlayerActivity.
            super.startActivity(new Intent(this, MessagingUnityPlayerActivity.class));
            finish();
        } else if (intent.getIntExtra("OPEN_URL", 0) == 2) {
            // Like the branch above, this starts MoreGameActivity without the caller's extras.
            super.startActivity(new Intent(this, MoreGameActivity.class));
            finish();
        } else {
            // Any other intent is passed to the platform as given, and this screen stays open.
            super.startActivity(intent);
        }
    }
}
