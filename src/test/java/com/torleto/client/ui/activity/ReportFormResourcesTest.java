package com.torleto.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torleto.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The report form and the web page screen name their layout, art and messages by number: those
 * numbers must stay the resources they use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportFormResourcesTest {
	@Test
	public void reportLayoutNumberInflatesTheFormItLooksUp() {
		Context context = RuntimeEnvironment.getApplication();
		View root = LayoutInflater.from(context).inflate(2131493199, null);
		assertTrue(root.findViewById(R.id.report_imageContainer) instanceof LinearLayout);
		assertTrue(root.findViewById(R.id.report_inputTitle) instanceof EditText);
		// its title bar names the form
		assertTrue(com.torleto.client.ui.ViewTexts.shows(((android.view.ViewGroup) root).getChildAt(0), "Report"));
		// Child 0 of the image row is the add button, which the form never removes.
		assertEquals(R.id.report_addImage, ((LinearLayout) root.findViewById(R.id.report_imageContainer)).getChildAt(0).getId());
		assertEquals("report_choose_reason", context.getResources().getResourceEntryName(2131690811));
		assertEquals("report_delete_image", context.getResources().getResourceEntryName(2131231276));
		assertEquals("web_title_agreement", context.getResources().getResourceEntryName(2131691044));
	}
}
