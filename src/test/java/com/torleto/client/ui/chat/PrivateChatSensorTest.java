package com.torleto.client.ui.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/** The chat page listens to the proximity sensor (earpiece near the ear) only while it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrivateChatSensorTest extends ChatPageTestSupport {

	@Test
	public void proximitySensorIsReleasedWhenThePagePausesAndCloses() throws Exception {
		signIn("13800000091", "chat-user");
		long peerId = server.state.addUser("13800000092", "pw").getLongValue("uid");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
		TagNavigator.openTag(from, ServerTag.open_chat, IntentFactory.intentForId(peerId));
		ActivityController<UiChating> chat = Robolectric.buildActivity(UiChating.class, shadowOf(from).getNextStartedActivity()).setup();
		PrivateChatView view = (PrivateChatView) chat.get().getContent();
		assertTrue(shadowOf(sensors).hasListener(view.proximityListener));

		chat.pause();
		assertFalse(shadowOf(sensors).hasListener(view.proximityListener));
		chat.resume();
		assertTrue(shadowOf(sensors).hasListener(view.proximityListener));

		chat.pause().stop().destroy();
		assertFalse(shadowOf(sensors).hasListener(view.proximityListener));
	}
}
