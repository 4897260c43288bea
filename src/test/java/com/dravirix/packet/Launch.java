package com.dravirix.packet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import appserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here: ApplicationBase boots from the manifest, the
 * server stand-in starts on a free loopback port and the launcher activity opens, the main looper runs for a while (following the activities that the app
 * starts), and what the screen shows (the activity, a showing dialog drawn on top) is written to target/launch/screen.txt and screen.png.
 * Run with: mvn test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		File out = new File("target/launch");
		out.mkdirs();
		StringBuilder text = new StringBuilder();
		Activity activity = null;
		ApiServer server = ApiServer.start(0).useAsAppHost();
		try {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			activity = start(intent);
			long steps = Long.getLong("launch.seconds", 5) * 10;
			for (long i = 0; i < steps; i++) {
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null && activity != null)
					next = shadowOf(activity).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					text.append("started: ").append(next.getComponent().getClassName()).append('\n');
					activity = start(next);
				}
			}
		} catch (Throwable t) {
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			text.append("failed: ").append(trace).append('\n');
		}
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("dialog: ").append(dialog.getClass().getName()).append('\n');
			dump(dialog.getWindow().getDecorView(), 1, text);
		}
		if (activity != null) {
			View root = activity.getWindow().getDecorView();
			text.append("activity: ").append(activity.getClass().getName()).append('\n');
			dump(root, 0, text);
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				root.draw(canvas);
				if (dialog != null && dialog.isShowing()) {
					View top = dialog.getWindow().getDecorView();
					canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
					top.draw(canvas);
				}
				try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
				}
			}
		}
		server.stop();
		Files.write(new File(out, "screen.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		System.out.println(text);
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void dump(View view, int depth, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		for (int i = 0; i < depth; i++)
			text.append("  ");
		text.append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				text.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException ignored) {
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(" \"").append(((TextView) view).getText()).append('"');
		text.append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), depth + 1, text);
	}
}
