package com.torleto.client.widget.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceInfo;
import com.torleto.client.tools.face.FaceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.json.StringUtils;

// The emoji panel as the compose pages join it (EmojiFaceLayout.setAttachEditText): a tap on a
// face puts its code into the edit text, which shows it as an image span; the delete cell takes it out.
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

    private static GridView firstGrid(ViewPager pager) {
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        return (GridView) page.getChildAt(0);
    }

    @Test
    public void tappedFaceShowsAsImageInTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        EmojiEditText input = new EmojiEditText(activity);
        EmojiFaceLayout panel = new EmojiFaceLayout(activity);
        root.addView(input, new LinearLayout.LayoutParams(720, 100));
        root.addView(panel, new LinearLayout.LayoutParams(720, 600));
        activity.setContentView(root);
        panel.setAttachEditText(input);
        ShadowLooper.idleMainLooper();
        root.requestLayout();
        ShadowLooper.idleMainLooper();

        ViewPager pager = panel.findViewById(R.id.emo_vp_emotion);
        GridView grid = firstGrid(pager);
        FaceInfo faces = FaceHelper.getOrCreateFaceGroup(FaceHelper.getFaceKey(FaceType.DefaultFace, 0));
        String code = faces.getItem(0);

        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Editable text = input.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertNotNull(spans[0].getDrawable());
        assertEquals("[" + code + "]", input.getFaceText());

        int delete = EmojiFaceLayout.getDefaultPerPage();
        grid.performItemClick(null, delete, delete);
        assertTrue(input.getFaceText().isEmpty());
    }

    @Test
    public void cutFromTheMiddleCopiesTheCutText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiEditText input = new EmojiEditText(activity);
        activity.setContentView(input);
        input.requestFocus();
        input.setText("hello big world");
        input.setSelection(6, 9);

        input.dispatchKeyShortcutEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0, KeyEvent.META_CTRL_ON));

        assertEquals("hello  world", input.getText().toString());
        assertEquals("big", StringUtils.getClipboardText().toString());
    }
}
