package com.torleto.client.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.json.DatabaseHelper;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.uiBase.activity.EntityActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Set-up shared by the account tests (AccountSecurityJobsTest, PhotoUploadPageTest, AuthStatusPageTest,
 * profile.AccountJobsTest, profile.PasswordLoginViewTest, activity.RegisterWizardJobsTest): the
 * server stand-in, and what the pages show.
 */
public abstract class AccountTestSupport extends ServerTestSupport {

    /** The next test of the class starts logged out, with the app's stores reopened (Robolectric closes their connections). */
    @After
    public void logOutAndCloseStores() {
        UserSession.setSession(0L, null, null);
        UserSession.userName = null;
        DatabaseHelper.closeDatabases();
    }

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

    /** Lets the app's clock run on by millis (its delayed messages come due), with time for its background work. */
    protected static void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Lets the app run (its clock too) until done holds, 20 seconds at the most. */
    protected static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            pass(100);
        }
    }

    /** Where the server's log stood after the line that logged last returned. */
    private int loggedUpTo;

    /**
     * The latest line of the server's log that matches pattern, logged after the line of the last
     * call: its first group; waits for it (the app's request may not have reached the server yet), 20 seconds at the most.
     */
    protected String logged(String pattern) {
        List<String> log = server.log();
        for (int tries = 0; tries < 200; tries++, pass(100)) {
            for (int i = log.size() - 1; i >= loggedUpTo; i--) {
                Matcher m = Pattern.compile(pattern).matcher(log.get(i));
                if (m.find()) {
                    loggedUpTo = i + 1;
                    return m.group(1);
                }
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

    /** The activities started since the last call, from the application and from the given ones. */
    protected static List<Intent> started(Activity... from) {
        List<Intent> all = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            all.add(i);
        }
        for (Activity a : from) {
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                all.add(i);
            }
        }
        return all;
    }

    /** Starts the app from the launcher, agrees in the first start's dialog and opens the login screen it starts. */
    public static Activity startToLoginScreen() {
        return startToLoginScreen(null);
    }

    /** As startToLoginScreen; afterAgreeing runs once the agreement is pressed. */
    protected static Activity startToLoginScreen(Runnable afterAgreeing) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainTabUI main = Robolectric.buildActivity(MainTabUI.class, launcher).setup().get();
        settle();
        press(ShadowDialog.getLatestDialog().findViewById(com.dravirix.packet.R.id.widgetdialog_face_positive));
        if (afterAgreeing != null) {
            afterAgreeing.run();
        }
        List<Intent> login = new ArrayList<>();
        for (int i = 0; i < 150 && login.isEmpty(); i++) {
            pass(100);
            login.addAll(started(main));
        }
        pass(3000); // a second login screen would open within the start's delays
        login.addAll(started(main));
        Assert.assertEquals(login.toString(), 1, login.size());
        return open(login.get(0));
    }

    /** Starts the app from the launcher again, as at a restart: the stored session opens the main tabs, no login screen. */
    protected static MainTabUI restart() {
        started();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainTabUI main = Robolectric.buildActivity(MainTabUI.class, launcher).setup().get();
        until(() -> main.mainBarMenu != null && main.mainBarMenu.isShown());
        pass(3000); // a login screen would open within the start's delays
        List<Intent> next = started(main);
        Assert.assertTrue(next.toString(), next.isEmpty());
        Assert.assertTrue(main.mainBarMenu != null && main.mainBarMenu.isShown());
        return main;
    }

    /** The text of the latest tip (Dialogs.showTipDialog's toast), drawn to target/screens/name.png. */
    public static String tip(String name) {
        View view = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        com.torleto.client.ui.audiohome.HomeUserListTest.snap(view, name);
        return ((TextView) view.findViewById(com.dravirix.packet.R.id.widgetview_dialogs_toast_text)).getText().toString();
    }

    /** Opens the activity an intent names, as the system does for the app. */
    protected static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a view the user can see. */
    protected static void press(View v) {
        Assert.assertTrue(v + " shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
        settle();
    }

    /** Types into a field the user can see. */
    protected static void type(View v, String text) {
        Assert.assertTrue(v + " shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        ((EditText) v).setText(text);
    }

    /** Draws the activity, and a dialog that shows on top, to target/screens/name.png. */
    protected static void shot(Activity a, String name) {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View top = d.getWindow().getDecorView();
            boolean bottom = (d.getWindow().getAttributes().gravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM;
            canvas.translate((root.getWidth() - top.getWidth()) / 2f,
                    bottom ? root.getHeight() - top.getHeight() : (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File("target/screens");
        out.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The TextView under v that shows text, or null. */
    protected static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Presses the first view from label up that takes clicks. */
    protected static void clickRow(View label) {
        for (View v = label; v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                press(v);
                return;
            }
        }
        throw new AssertionError("no clickable row");
    }

    /** The EditText inside v (a PwdEditText's field), or v itself. */
    protected static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** Types the image code the server logged into the captcha dialog that shows and presses its ok. */
    protected void answerCaptcha() {
        Dialog captcha = ShadowDialog.getLatestDialog();
        type(captcha.findViewById(com.dravirix.packet.R.id.codeInput), logged("image code for \\S+: (\\d{4})"));
        press(captcha.findViewById(com.dravirix.packet.R.id.dialogs_btn_ok_layout));
    }

    /** The registration form that a third-party sign-in with no account opens: phone, password and code, then the nickname and the profile. */
    void registerAfterThirdPartySignIn(Activity login, String phone, String nickname) throws Exception {
        type(login.findViewById(com.dravirix.packet.R.id.phone_input), phone);
        type(login.findViewById(com.dravirix.packet.R.id.password_input), "secret99");
        press(login.findViewById(com.dravirix.packet.R.id.send_code_button));
        type(login.findViewById(com.dravirix.packet.R.id.code_input), logged("code for " + phone + ".*: (\\d{6})"));
        press(login.findViewById(com.dravirix.packet.R.id.next_button));
        type(login.findViewById(com.dravirix.packet.R.id.et_profile_nickname), nickname);
        SignInJobsTest.finishProfile(login);
    }
}
