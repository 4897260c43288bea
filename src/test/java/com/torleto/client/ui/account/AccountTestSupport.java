package com.torleto.client.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Set-up shared by the account tests (AccountSecurityJobsTest, PhotoUploadPageTest,
 * profile.AccountJobsTest, profile.PasswordLoginViewTest, activity.RegisterWizardJobsTest): the
 * server stand-in, and what the pages show.
 */
public abstract class AccountTestSupport extends ServerTestSupport {

    /** Opens the page of the given view type in the app's page activity. */
    protected static Activity open(String viewType) {
        Intent i = new Intent();
        i.putExtra("ViewType", viewType);
        return Robolectric.buildActivity(EntityActivity.class, i).setup().get();
    }

    /** Runs the main looper until the app's background requests have answered. */
    protected static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The latest line of the server's log that matches pattern: its first group. */
    protected String logged(String pattern) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile(pattern).matcher(log.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError(log.toString());
    }

    /** The text of the dialogs that show (SelectDialog2 messages, the captcha dialog). */
    protected static String shownText() {
        StringBuilder b = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), b);
            }
        }
        return b.toString();
    }

    protected static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
