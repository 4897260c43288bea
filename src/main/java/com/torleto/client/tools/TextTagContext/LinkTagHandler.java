/*
 * Html tag handler that turns elements named after the app scheme into clickable, colored
 * LinkSpans. On the opening tag it clears the attribute map and records where the text starts. On
 * the closing tag it builds a LinkSpan from the link attribute and spans the enclosed text. It
 * then picks the text color: a per-tag override first, then the red resource, or a color attribute
 * for tags outside a fixed list. startOffset and the attribute map are shared between calls, so
 * one element must close before the next opens.
 */
package com.torleto.client.tools.TextTagContext;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.callback.ServerTagCallback;
import app.json.StringUtils;
import app.style.DrawableUtil;

import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class LinkTagHandler implements Html.TagHandler {

    private Context context;

    public LinkTagHandler(Context context) {
        this.context = context;
    }

    private int startOffset = 0;
    private int endOffset = 0;
    /**
     * White works as a sentinel meaning the red resource has not been loaded yet. It is replaced
     * on the first closing tag.
     */
    private int defaultColor = Color.WHITE;

    /**
     * Entries are cleared on each opening tag, so a key that is missing on a later tag does not
     * keep the value from an earlier tag.
     */
    HashMap<String, String> attributes = new HashMap<>();

    /**
     * Returns "" for an absent key, so callers can test with StringUtils.isEmpty.
     */
    private String getAttribute(String key) {
        String v = "";
        if (attributes.containsKey(key)) {
            v = attributes.get(key);
        }
        return v;
    }

    HashMap<ServerTag, Integer> tagColors = null;

    /**
     * White also means "no override", so passing it removes the tag's entry instead of storing it.
     */
    public void setTagColor(ServerTag tag, int color) {
        if (tagColors == null) {
            tagColors = new HashMap<>();
        }
        if (color == Color.WHITE) {
            tagColors.remove(tag);
        } else {
            tagColors.put(tag, color);
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader reader) {

        // Tag names are matched case-insensitively, and every other tag is left alone.
        if (tag.equalsIgnoreCase(TagNavigator.getScheme())) {

            if (opening) {
                attributes.clear();
            }
            // Attributes are read on both opening and closing events. Because the map is cleared
            // only on opening, closing reads add to the opening's entries.
            readAttributes(reader);

            if (opening) {
                startOffset = output.length();
            } else {
                endOffset = output.length();
                // The span covers the characters appended between the two tags. For example, text
                // written while output grew from 10 to 13 gets the range 10 to 13.
                LinkSpan linkSpan = createLinkSpan(getAttribute("link"));
                linkSpan.setText(output.subSequence(startOffset, endOffset));
                output.setSpan(linkSpan, startOffset, endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (defaultColor == Color.WHITE) {
                    defaultColor = ResUtils.getColor(R.color.red);
                }
                int linkColor = defaultColor;
                // A color set through setTagColor wins over both the default and any color
                // attribute.
                int tagColor = getTagColor(linkSpan.tag);
                if (tagColor != Color.WHITE) {
                    linkColor = tagColor;
                } else {
                    // 以下使用默认颜色，其余可由 color 属性指定
                    switch (linkSpan.tag) {
                        case open_agreement:      // 打开 协议
                        case appInside_openPrivacyPolicy:    // 打开 隐私政策
                        case appInside_openUserReportTalkVoide:
                        case appInside_openPermissionTips: //打开权限授权说明界面
                        case appInside_SayHello:
                        case appInside_openGift:
                        case appInside_privilege:
                        case appInside_talkCall:
                        case appInside_notify_ta_real:
                            linkColor = defaultColor;
                            break;
                        default:
                            linkColor = defaultColor;
                            String colorStr = getAttribute("color");
                            if (!StringUtils.isEmpty(colorStr)) {
                                linkColor = DrawableUtil.parseColorOrDefault(colorStr, defaultColor);
                            }
                            break;
                    }
                }

                output.setSpan(new ForegroundColorSpan(linkColor),
                        startOffset, endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Returns white when no map exists or the tag has no entry.
     */
    private int getTagColor(ServerTag tag) {
        if (tagColors == null) {
            return Color.WHITE;
        }
        if (tagColors.containsKey(tag)) {
            return tagColors.get(tag);
        } else {
            return Color.WHITE;
        }
    }

    ServerTagCallback listener = null;

    public void setListener(ServerTagCallback listener) {
        this.listener = listener;
    }

    ArrayList ignoredTags = null;

    LinkSpan createLinkSpan(String link) {
        LinkSpan span = new LinkSpan(context);
        // A failed parse leaves the tag as NONE, which goes to the default branch below.
        span.parse(link);

        // Without a listener, every span falls back to TagNavigator on click. The listed tags are
        // bound to the listener with fromHandler set to true.
        if (listener != null) {
            switch (span.tag) {
                case open_agreement:      // 打开 协议
                case appInside_openPrivacyPolicy:    // 打开 隐私政策
                case appInside_openUserReportTalkVoide:
                case appInside_openPermissionTips: //打开权限授权说明界面
                case appInside_SayHello:
                case appInside_typewriting: // 打字机样式
                case appInside_openGift:
                case appInside_privilege:
                case appInside_talkCall:
                case appInside_notify_ta_real:
                    span.setListener(true, listener);
                    break;
                default:
                    // Outside the listed tags, a listener is attached only when ignoredTags is
                    // non-null and its contains check passes.
                    if (ignoredTags != null) {
                        if (ignoredTags.contains(span.fromHandler)) {
                            span.setListener(false, listener);
                        }
                    }
                    break;
            }
        }

        return span;
    }

    /**
     * Html passes no attributes to a TagHandler, so they are read from the reader's private fields
     * by reflection. Any failure is swallowed and leaves the map unchanged.
     */
    private void readAttributes(XMLReader reader) {
        try {
            Field elementField = reader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(reader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            // For example, the second attribute (i=1) takes its name from data[6] and its value
            // from data[9].
            for (int i = 0; i < len; i++) {
                // 每个属性在 data 中占 5 项：下标 1 为名称，下标 4 为值
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
        }
    }

}
