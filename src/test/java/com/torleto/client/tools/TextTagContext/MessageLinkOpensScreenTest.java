package com.torleto.client.tools.TextTagContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A link in a message names a server tag; a click on its span opens the screen the tag names
 * through TagNavigator.openTag and the app's navigator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageLinkOpensScreenTest {
	private Activity activity;

	@Before
	public void setUp() {
		new ViewNavigator();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void linkInAMessageOpensTheScreenItNames() {
		LinkSpan span = new LinkSpan(activity);
		span.parse("open_identity");
		assertSame(ServerTag.open_identity, span.tag);
		span.onClick(null);

		Intent started = shadowOf(activity).getNextStartedActivity();
		Intent expected = ActivityNavigator.getInstance().createIntent(ViewType.VIdentity, activity, null);
		assertEquals(expected.getComponent(), started.getComponent());
		assertEquals(expected.getStringExtra("ViewType"), started.getStringExtra("ViewType"));
	}

	@Test
	public void feedbackTagCarriesItsExtras() {
		Intent data = new Intent();
		data.putExtra("type", "2");
		data.putExtra("content", "the call dropped");
		TagNavigator.openTag(activity, ServerTag.open_feedback, data);

		Intent started = shadowOf(activity).getNextStartedActivity();
		// The form with pictures (EntityActivity), not the plain feedback page that VFreeBack opens without extras.
		assertEquals(com.torleto.client.uiBase.activity.EntityActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("the call dropped", started.getStringExtra("m_content"));
	}

	@Test
	public void linkToAUsersMainPageOpensThatUsersProfile() {
		LinkSpan span = new LinkSpan(activity);
		span.parse("open_user_main?uid=42");
		span.onClick(null);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(42L, started.getLongExtra("id", 0L));
	}

	@Test
	public void feedbackLinkWithoutQueryOpensTheFeedbackPage() {
		LinkSpan span = new LinkSpan(activity);
		span.parse("open_feedback");
		span.onClick(null);

		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void onlyLinksToTheAppsOwnSiteStayInTheText() {
		TextView view = new TextView(activity);
		view.setText(Html.fromHtml("<a href=\"https://www.exampleapp.com/a\">own</a> <a href=\"https://exampleapp.other.com/b\">other</a>"));
		TagNavigator.handleLinkSpans(activity, view);
		assertEquals("own ", view.getText().toString());
	}
}
