/*
 * Clickable span that knows which ServerTag and payload its link text stands for. parse turns a
 * link string into a URI and, through TagNavigator, into a tag and data. A click hands these to a
 * callback when one is set, and otherwise to TagNavigator.openTag. It draws in the paint's link
 * color, with no underline while removeUnderline is true.
 */
package com.torleto.client.tools.TextTagContext;

import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.callback.ServerTagCallback;

public class LinkSpan extends ClickableSpan {
    public Context context = null;
    public ServerTag tag = ServerTag.NONE;
    public Uri uri = null;
    public Object data = null;
    /**
     * Defaults to true and is read by updateDrawState.
     */
    boolean removeUnderline = true;
    boolean fromHandler = false;
    ServerTagCallback listener = null;

    public LinkSpan(Context context) {
        this.context = context;
    }

    /**
     * The fromHandler flag is passed back unchanged to the callback on click.
     */
    public void setListener(boolean fromHandler, ServerTagCallback listener) {
        this.fromHandler = fromHandler;
        this.listener = listener;
    }

    public void setText(CharSequence text) {
    }

    @Override
    public void onClick(View widget) {
        // A registered callback takes precedence over default navigation.
        if (listener != null) {
            listener.onServerTag(tag, fromHandler, data);
        } else {
            TagNavigator.openTag(context, tag, data);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // 统一使用默认色
        paint.setColor(paint.linkColor);
        if (removeUnderline) {
            paint.setUnderlineText(false);
        }
    }

    // 把链接文本解析成 tag 和数据
    public boolean parse(String link) {
        try {
            // A bare name gets the scheme prefix, so the part after the prefix becomes the URI
            // host, which selects the tag.
            if (!TagNavigator.isAppLink(link)) {
                link = TagNavigator.getSchemePrefix() + link;
            }
            uri = Uri.parse(link);
            String host = uri.getHost();
            tag = TagNavigator.tagFromName(host);
            data = TagNavigator.uriToIntent(uri);
            return true;
        } catch (Exception e) {
            // Only tag is reset. uri and data keep whatever was assigned before the exception.
            tag = ServerTag.NONE;
            return false;
        }
    }
}
