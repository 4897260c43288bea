/*
 * Builds server URLs and styles text for TextViews. buildTagUrl and buildQueryUrl put a prefix on
 * a path through toAbsoluteUrl and append a query string, and return an empty string on empty
 * input or on any failure. setStyledText and buildColoredString apply size and colour spans,
 * either to one range or to consecutive segments. handleUrlSpans rewrites URLSpans in a builder
 * into LinkSpans that carry a ServerTag and an Intent, and it deletes the text of web links whose
 * host fails isOwnSiteUrl.
 */
package com.torleto.client.tools.TextTagContext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import app.json.StringUtils;

import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import app.style.DrawableUtil;

import java.util.ArrayList;

public class TextTagUtils
{
    /**
     * 构建完整的html服务器API链接
     *
     * @param tag   通过ServerTag获取
     * @param param 构建链接参数
     */
    public static String buildTagUrl(ServerTag tag, String param)
    {
        // The tag's enum constant name becomes the path, so renaming a ServerTag constant changes
        // the URL built here.
        return buildQueryUrl(tag.name(), param);
    }

    /**
     * 将路径转换为带前缀的路径
     */
    public static String toAbsoluteUrl(String url)

    {
        try
        {
            // Null or empty input yields an empty string rather than a bare prefix.
            if (TextUtils.isEmpty(url))
                return "";
            // Links that TagNavigator already treats as app links are returned unchanged; anything
            // else, such as a relative path, gets the scheme prefix in front.
            if(!TagNavigator.isAppLink(url)){
                url = TagNavigator.getSchemePrefix() + url;
            }
            return url;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * 构建带url参数的html服务器API链接
     *
     * @param url       服务器API的名称
     * @param arguments 参数
     * @return 完整的url
     */
    public static String buildQueryUrl(String url, String arguments)
    {
        try
        {
            url = toAbsoluteUrl(url);
            // An empty result from toAbsoluteUrl (empty input or a failure) stops here, so a query
            // string is never appended to nothing.
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            if (!TextUtils.isEmpty(arguments))
            {
                // Arguments that already start with "?" are appended as they are; otherwise one is
                // inserted, so "a=1" and "?a=1" both give url?a=1.
                if (arguments.substring(0, 1).equals("?"))
                    url += arguments;
                else
                    url += "?" + arguments;
            }
            return url;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static void setColoredText(TextView tv, String text, int sizeInDP, int start, int end)
    {
        setStyledText(tv, text, R.color.red, sizeInDP, start, end);
    }

    public static void setStyledText(TextView tv, String text, int foreColorId, int sizeInDP, int start, int end)
    {
        try
        {
            // A non-positive or too-large end means the end of the text: for "Hello" with end 0 or
            // 9 the spans reach index 5. start is not checked, so a bad start throws and goes to
            // the catch.
            if (end <= 0 || end > text.length())
            {
                end = text.length();
            }
            SpannableString spannableText = new SpannableString(text);
            // A size of zero or less keeps the view's own text size and only colours the range.
            if(sizeInDP > 0) {
                spannableText.setSpan(new AbsoluteSizeSpan(ScreenUtils.scale(sizeInDP)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableText.setSpan(new ForegroundColorSpan(ResUtils.getColor(foreColorId)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableText);
        }
        catch (Exception err)
        {
            AppLogs.logException(err);
            // Any failure, such as null text or a bad range, still shows the plain text without
            // spans.
            tv.setText(text);
        }
    }

    /**
     * 处理span文本信息
     */
    public static boolean handleUrlSpans(Context ctx, SpannableStringBuilder ssb, URLSpan[] spans)
    {
        // Becomes true once any tel: or http span has been handled, including web links whose text
        // is deleted; spans with other schemes leave it unchanged.
        boolean linked= false;
        if (spans != null && spans.length > 0)
        {
            for (URLSpan span : spans)
            {
                if (span.getURL().startsWith("tel:"))
                {
                    //拨打电话
                    LinkSpan myUrlSpan = new LinkSpan(ctx);
                    myUrlSpan.tag = ServerTag.ui_dial_num;
                    Intent data = new Intent();
                    // substring(4) drops the "tel:" scheme, so "tel:123" passes "123" as the
                    // number.
                    data.putExtra("num", span.getURL().substring(4));
                    myUrlSpan.data = data;
                    ssb.setSpan(new ForegroundColorSpan(ResUtils.getColor(R.color.textview_link_default_color)), ssb.getSpanStart(span), ssb.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(myUrlSpan, ssb.getSpanStart(span), ssb.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The original span is removed only after the new spans are set, because
                    // getSpanStart and getSpanEnd return -1 for a span that is no longer attached.
                    ssb.removeSpan(span);
                }
                else if(span.getURL().startsWith("http"))
                {
                    // Only web links whose host passes isOwnSiteUrl are kept and routed through
                    // open_url; all other web links lose their link text.
                    if(isOwnSiteUrl(span.getURL())){
                        LinkSpan myUrlSpan = new LinkSpan(ctx);
                        myUrlSpan.tag = ServerTag.open_url;
                        Intent data = new Intent();
                        data.putExtra("url", span.getURL());
                        myUrlSpan.data = data;
                        ssb.setSpan(myUrlSpan, ssb.getSpanStart(span), ssb.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.removeSpan(span);
                    }else{
                        // Deleting the text also drops its span and shifts the text after it to
                        // the left; later spans still land correctly because each range is read
                        // again from ssb.
                        ssb.replace(ssb.getSpanStart(span),ssb.getSpanEnd(span),"");
                    }
                }
                else
                {
                    continue;
                }
                linked = true;
            }
        }
        return linked;
    }


    /**
     * build styled string
     *
     * @param texts  文本数组
     * @param colors 颜色数组
     */
    public static SpannableString buildColoredString(ArrayList<String> texts, ArrayList<String> colors, ArrayList<String> sizes) {
        int start = 0;
        int end;
        // Segments are joined with no separator, so segment i covers the next
        // texts.get(i).length() characters of the result.
        String sText = StringUtils.join(texts, "");
        if (sText == null) return new SpannableString("");
        SpannableString result = new SpannableString(sText);
        try
        {
            int len = texts.size();
            for (int i = 0; i < len; i++) {
                end = start + texts.get(i).length();
                // Empty segments get no span: for texts "ab", "", "cd" the colours cover [0,2) and
                // [2,4), and the colour for the empty segment is never parsed.
                if (end > start) {
                    result.setSpan(new ForegroundColorSpan(DrawableUtil.parseColor(colors.get(i))), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start += texts.get(i).length();
            }
        } catch (Exception ex) {
            // If colors is shorter than texts or a colour fails to parse, colouring stops at that
            // segment and the earlier segments keep their colours.
            AppLogs.logException(ex);
        }
        return result;
    }

    private static boolean isOwnSiteUrl(String url){
        if (url==null|| "".equals(url)) {
            return true;
        }
        String host;
        try {
            // Uri.parse does not validate, so a string with no scheme, such as "abc", has no host
            // and is rejected below.
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            return false;
        }
        if (host == null) {
            return false;
        }
        // The host must be the site's own domain (exampleapp.<tld>) or a subdomain of it; a host that
        // merely contains the name elsewhere is foreign.
        return host.toLowerCase().matches("(.+\\.)?exampleapp\\.[^.]+");
    }
}
