package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.ui.activity.UiCallChatMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Calls from the app's account, made from the chat, to a second IM device, through the call screen and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallJobsTest extends CallTestSupport {
    /**
     * A voice call from the chat shows the callee's name and its waiting text while it rings; once
     * answered the waiting text gives way to the timer and the call's buttons (no beauty button), and the call is
     * charged per minute when hung up.
     */
    @Test
    public void voiceCallIsAnsweredShowsItsTimerAndIsChargedWhenHungUp() {
        ActivityController<UiCallChatMain> screen = ring(20.0);
        JSONObject call = server.state.list("calls").get(0);
        assertEquals("calling", call.getString("state"));
        await(() -> "Bob".equals(text(screen.get(), NAME)));
        assertTrue(screen.get().findViewById(MESSAGE).isShown());
        assertTrue(text(screen.get(), MESSAGE).startsWith("Waiting for the other side"));
        snap(screen.get(), "voice_ringing");

        AVChatManager.forClient(peer).accept2(ringing.get(0).getChatId(), null);
        CallChatManager manager = CallChatManager.getOrCreateInstance(false);
        await(manager::isCallActive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", text(screen.get(), TIMER));
        assertTrue(screen.get().findViewById(TIMER).isShown());
        assertFalse(screen.get().findViewById(MESSAGE).isShown());
        for (int button : new int[] {MIC, com.fingerchat.china.R.id.audio_control_speaker}) {
            assertTrue(screen.get().findViewById(button).isShown() && screen.get().findViewById(button).getWidth() > 0);
        }
        // the beauty button has no use on a voice call and is not shown
        assertFalse(screen.get().findViewById(BEAUTY).isShown());
        snap(screen.get(), "voice_connected");
        await(() -> "connected".equals(call.getString("state")));

        press(screen.get(), HANG_UP);
        await(() -> "ended".equals(call.getString("state")));
        assertTrue(CallChatManager.isIdle());
        assertEquals(1, call.getIntValue("minutes"));
        assertEquals(15.0, me.getDoubleValue("score"), 0);
        assertTrue(screen.get().isFinishing());
    }

    /**
     * A video call from the chat: the screen (with its beauty panel) is built, shows the callee's
     * name while it rings, and once answered leaves its waiting text for the timer and the call's
     * buttons; the beauty button opens the beauty panel, where a filter is picked and saved; the
     * minute begun is charged at the callee's video price.
     */
    @Test
    public void videoCallFromTheChatIsAnsweredAndShowsTheCall() {
        me.put("score", 40.0);
        AccountSettings.ensureRecord(me.getLongValue("uid")); // the settings record that login leaves
        ActivityController<UiCallChatMain> screen = callFromChat(1);
        UiCallChatMain call = screen.get();
        await(() -> !ringing.isEmpty() && "Bob".equals(text(call, NAME)));
        assertTrue(call.findViewById(MESSAGE).isShown());
        snap(call, "video_ringing");

        AVChatManager.forClient(peer).accept2(ringing.get(0).getChatId(), null);
        await(CallChatManager.getOrCreateInstance(false)::isCallActive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:02", text(call, TIMER));
        assertTrue(call.findViewById(TIMER).isShown());
        assertFalse(call.findViewById(MESSAGE).isShown());
        assertTrue(call.findViewById(MIC).isShown() && call.findViewById(MIC).getWidth() > 0);
        snap(call, "video_connected");

        press(call, BEAUTY);
        shadowOf(Looper.getMainLooper()).idle();
        View beauty = call.findViewById(com.torleto.client.R.id.beautyLayout);
        assertTrue(beauty.isShown());
        tap(((ViewGroup) beauty.findViewById(com.torleto.client.R.id.filterList)).getChildAt(1));
        assertTrue(beauty.findViewById(com.torleto.client.R.id.smoothSeekBar).isShown());
        snap(call, "video_beauty");
        tap(beauty.findViewById(com.torleto.client.R.id.tabFilter));
        assertEquals("nature", AccountSettings.getBeautyFilter());
        assertFalse(beauty.isShown());
        press(call, HANG_UP);
        assertTrue(CallChatManager.isIdle());
        JSONObject record = server.state.list("calls").get(0);
        await(() -> "ended".equals(record.getString("state")));
        assertEquals(30.0, me.getDoubleValue("score"), 0);
    }

    /** From the callee's profile (opened as a list row opens it) its call button starts a voice call that rings on the callee's device. */
    @Test
    public void voiceCallFromAProfileReachesTheCallee() {
        me.put("score", 20.0);
        assertTrue(ImClientInit.getInstance().login());
        UserRequests.getUserInfo(me.getLongValue("uid"));
        // the rest of the session that login leaves (the profile's buttons ask for it)
        UserSession.userName = "Me";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TagNavigator.openTag(home, ServerTag.open_userInfo, IntentFactory.intentForUserId(other.getLongValue("uid")));
        Intent opened = shadowOf(home).getNextStartedActivity();
        EntityActivity profile = Robolectric.buildActivity(EntityActivity.class, opened).setup().visible().get();
        await(() -> ViewTexts.shows(profile.getWindow().getDecorView(), "Bob"));
        snap(profile, "profile_call_buttons");
        tap(profile.findViewById(com.torleto.client.R.id.call_button_layout));
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(com.torleto.client.R.id.optionlist);
        shadowOf(Looper.getMainLooper()).idle();
        tap(options.getChildAt(0).findViewById(com.torleto.client.R.id.select_text));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UiCallChatMain.class.getName(), started.getComponent().getClassName());
        UiCallChatMain call = Robolectric.buildActivity(UiCallChatMain.class, started).setup().get();
        await(() -> !ringing.isEmpty() && "Bob".equals(text(call, NAME)));
        assertEquals(me.getString("uid"), ringing.get(0).getAccount());
        assertEquals(com.netease.nimlib.sdk.avchat.constant.AVChatType.AUDIO, ringing.get(0).getChatType());
        press(call, HANG_UP);
        assertTrue(CallChatManager.isIdle());
    }

    /** A video call answered busy and a voice call not answered end on the caller's screen with their result, uncharged. */
    @Test
    public void busyAndUnansweredCallsEndWithTheirResult() {
        assertEquals("The other side is busy", endUnanswered(1, () -> AVChatManager.forClient(peer)
                .sendControlCommand(ringing.get(0).getChatId(), CallChatManager.COMMAND_BUSY, null)));
        assertEquals("No answer", endUnanswered(0, () -> shadowOf(Looper.getMainLooper())
                .idleFor(Duration.ofMillis(AVChatManager.RING_TIMEOUT_MS + 1000))));
    }
}
