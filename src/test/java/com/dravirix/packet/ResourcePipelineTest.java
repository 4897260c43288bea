package com.dravirix.packet;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numeric colour ids written in the code resolve through the resources that aapt packs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {
	@Test
	public void givenColourIdResolvesToItsNameAndValue() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("DCRedColor", res.getResourceEntryName(2131099675));
		assertEquals(2131099675, com.torleto.client.R.color.DCRedColor);
		assertEquals(0xFFE53935, res.getColor(2131099675, null));
	}
}
