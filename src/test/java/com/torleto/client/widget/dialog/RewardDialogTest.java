package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;

import com.torleto.client.R;
import com.torleto.client.reward.TaskDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reward dialog of a finished task (PlatformBridge.showPublish with a TaskDetail). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardDialogTest {

    @Test
    public void bonusRowsAreNotRepeatedWhenTheListIsBoundAgain() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaskDetail task = new TaskDetail();
        task.goldBean = 5;
        task.expValue = 2;
        task.charmValue = 1;
        RewardDialog dialog = new RewardDialog(activity);
        dialog.bindRewardBonus(task);
        dialog.show();

        RecyclerView list = dialog.findViewById(R.id.rewardlist);
        for (int i = 0; i < 2; i++) {
            list.getAdapter().notifyDataSetChanged();
            list.measure(1000, 2000);
            list.layout(0, 0, 1000, 2000);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // the bonus item shows one row per rate: experience and charm
        assertEquals(2, ((LinearLayout) list.getChildAt(1).findViewById(R.id.bonus_layout)).getChildCount());
    }
}
