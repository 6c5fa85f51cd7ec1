package com.pelmerex.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CaptchaTest extends AppTest {
    private ErrorLoading captcha;
    private View screen;

    @Before
    public void openCaptcha() {
        captcha = Robolectric.buildActivity(ErrorLoading.class).setup().get();
        screen = captcha.getWindow().getDecorView();
    }

    /** Presses the digit buttons, then Submit. */
    private void answer(String digits) {
        for (char digit : digits.toCharArray()) {
            find(screen, view -> view.hasOnClickListeners() && view instanceof TextView
                    && String.valueOf(digit).contentEquals(((TextView) view).getText())).performClick();
        }
        withText(screen, "Submit").performClick();
    }

    /** The sum that the question asks for, read off the screen. */
    private int sum() {
        TextView x = (TextView) find(screen, view -> view instanceof TextView && ((TextView) view).getText().toString().endsWith(" + "));
        TextView y = (TextView) find(screen, view -> view instanceof TextView && ((TextView) view).getText().toString().endsWith(" = "));
        return Integer.parseInt(x.getText().toString().replace(" + ", "")) + Integer.parseInt(y.getText().toString().replace(" = ", ""));
    }

    @Test
    public void rightSumOpensThePlayer() {
        answer(String.valueOf(sum()));
        assertEquals("MessagingUnityPlayerActivity", startedClasses());
        assertTrue(captcha.isFinishing());
    }

    @Test
    public void wrongAnswerStaysBackDoesNothingAnd3333OpensMoreGames() {
        answer(String.valueOf(sum() + 1));
        assertEquals("Error! Please choose again!", ShadowToast.getTextOfLatestToast());
        assertEquals("", startedClasses());
        captcha.onBackPressed();
        assertFalse(captcha.isFinishing());
        answer("3333");
        assertEquals("yyyyy", captcha.getSharedPreferences("rxstart", Context.MODE_PRIVATE).getString("yTest", null));
        assertEquals("MoreGameActivity", startedClasses());
        assertTrue(captcha.isFinishing());
    }
}
