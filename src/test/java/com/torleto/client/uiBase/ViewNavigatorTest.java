package com.torleto.client.uiBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.ui.activity.UiProperty;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// ApplicationBase cannot start in this branch yet (the IM stand-ins come from other parts).
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewNavigatorTest {

    private Activity activity;

    @Before
    public void setUp() {
        new ViewNavigator();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void opensPageInEntityActivityWithItsExtras() {
        Intent args = new Intent();
        args.putExtra("uid", 42L);
        ActivityNavigator.getInstance().open(ViewType.VShowUserInfo, activity, args);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("VShowUserInfo", started.getStringExtra("ViewType"));
        assertEquals(42L, started.getLongExtra("uid", 0));
        // EntityActivity reads the type back from that extra.
        assertSame(ViewType.VShowUserInfo, ViewType.valueOfDefault(started.getStringExtra("ViewType")));
    }

    @Test
    public void opensOwnActivitiesAndFeedbackModel() {
        ActivityNavigator.getInstance().open(ViewType.AChating, activity, null);
        assertEquals(UiChating.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ActivityNavigator.getInstance().openForResult(ViewType.VFreeBack, activity, null, 7);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(UiProperty.class.getName(), feedback.getComponent().getClassName());
        assertEquals(2, feedback.getIntExtra("m_model", 0));
    }

    @Test
    public void outsideAnActivityStartsANewTask() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VSettingList,
                activity.getApplicationContext(), null);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unknownOrMissingTypeNameIsNone() {
        assertSame(ViewType.NONE, ViewType.valueOfDefault("VNoSuchPage"));
        assertSame(ViewType.NONE, ViewType.valueOfDefault(null));
    }
}
