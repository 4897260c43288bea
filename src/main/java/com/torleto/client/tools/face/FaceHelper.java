/*
 * Turns chat text with bracketed face codes such as "[1A]" into styled Android text with inline
 * images, and back again. replaceFaceTags rewrites each known code into an img tag whose source is
 * "default" plus the code. Html.fromHtml then asks a FaceImageGetter for a drawable for each such
 * source. applyImageSpanSpacing swaps the resulting ImageSpans for vertically shifted
 * FaceImageSpans. Decoded bitmaps are shared through a static LRU cache, and face groups through a
 * static map seeded on first lookup with the level-0 default group; toFaceText reverses the
 * process, turning image tags back into bracketed codes.
 */
package com.torleto.client.tools.face;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.LruCache;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppContext;
import app.json.StringUtils;

import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.platform.libs.Media.BitmapUtils;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceHelper {

    /**
     * Shared by every fromFaceHtml call that passes no getter; it is created on the first such
     * call, so its size settings apply to all of those calls.
     */
    static FaceImageGetter defaultImageGetter;

    /**
     * The limit of 1024 counts entries, not bytes, because sizeOf is not overridden. Default faces
     * are keyed by the bare code and server faces by the code with an "s/:" prefix.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(1024) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // Removed bitmaps are not recycled, since drawables on screen may still draw them.
            // They are freed once nothing holds them.
        }
    };
    /**
     * Face groups keyed by resource path; filled only by getOrCreateFaceGroup, which adds the
     * level-0 default group once.
     */
    static LinkedHashMap<String, FaceInfo> faceGroupCache = new LinkedHashMap<>(4);

    /**
     * Matches a bracketed code made of letters, digits, underscores, '-' or '+', with group 1
     * holding the code; server forms such as "[s/:1A]" do not match because '/' and ':' are
     * excluded.
     */
    private static final Pattern faceTagPattern = Pattern.compile("\\[([-+\\w]+)\\]");
    /**
     * Matches "[/g:name]" tags; the name starts at index 4 of the whole match.
     */
    private static final Pattern gTagPattern = Pattern.compile("\\[/g:([-+\\w]+)\\]");

    /**
     * On the first call this registers the level-0 default group under its own resource path;
     * afterwards it only looks keys up and returns null for any key not in the map, so no other
     * group is created here.
     */
    public static FaceInfo getOrCreateFaceGroup(String resPath) {
        if (!groupsInitialized) {
            FaceInfo info = new FaceInfo(FaceType.DefaultFace, 0);
            faceGroupCache.put(info.getResourcePath(), info);
            groupsInitialized = true;
        }
        return faceGroupCache.containsKey(resPath) ? faceGroupCache.get(resPath) : null;
    }

    /**
     * For default faces, codes decoding to 0..560 map to a bundled asset path, e.g. "1A" (46)
     * gives "emoji/1A.png", while higher codes map to an image in the user media store; an
     * undecodable code yields "". Both server types use "face" plus the code in the media store.
     */
    public static String getFaceUrl(FaceType faceType, String faceIndex, boolean isFullUrl) {
        String url = "";
        switch (faceType) {
            case DefaultFace:
                int index = decodeFaceIndex(faceIndex);
                if (index > -1) {
                    if (index <= 560) {
                        url = "emoji/" + faceIndex + ".png";
                    } else {
                        url = MediaManager.getFilePath(MediaManager.MediaModel.USER, MediaManager.FileType.Image, "emoji" + faceIndex + ".png", isFullUrl);
                    }
                }
                break;
            case ServerFace:
            case ServerGifFace:
                url = MediaManager.getFilePath(MediaManager.MediaModel.USER, MediaManager.FileType.Image, "face" + faceIndex + ".png", isFullUrl);
                break;
        }
        return url;
    }

    private static boolean groupsInitialized = false;

    /**
     * Builds the group key, e.g. DefaultFace at level 0 gives "default0"; this is the key callers
     * pass to getOrCreateFaceGroup.
     */
    public static String getFaceKey(FaceType faceType, int faceLevel) {
        String faceKey = "";
        switch (faceType) {
            case DefaultFace:
                faceKey = "default" + faceLevel;
                break;
            case ServerFace:
                faceKey = "server" + faceLevel;
                break;
            case ServerGifFace:
                faceKey = "serverGif" + faceLevel;
                break;
        }
        return faceKey;
    }

    /**
     * Decodes the asset with inDensity 240 and the screen density as target, so the bitmap is
     * scaled by densityDpi/240: a 32 px asset becomes 64 px at 480 dpi. A failed read or decode is
     * logged but not cached, so it is retried on the next call, and null is returned.
     */
    private static Drawable loadDefaultDrawable(String faceIndex) {
        Bitmap bmp = bitmapCache.get(faceIndex);
        if (bmp == null) {
            try {
                Resources res = AppContext.getApplication().getResources();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = 240;
                options.inScreenDensity = res.getDisplayMetrics().densityDpi;
                options.inTargetDensity = res.getDisplayMetrics().densityDpi;

                InputStream is = AppContext.getApplication().getAssets().open(getFaceUrl(FaceType.DefaultFace, faceIndex, false));
                try {
                    bmp = BitmapFactory.decodeStream(is, new Rect(), options);
                } finally {
                    is.close();
                }
                if (bmp != null) {
                    bitmapCache.put(faceIndex, bmp);
                }
            } catch (IOException e) {
                AppLogs.logException(e);
            }
        }
        // A new BitmapDrawable per call shares the cached bitmap but keeps its own bounds, so one
        // caller's setBounds does not resize the same face elsewhere.
        return bmp == null ? null : new BitmapDrawable(AppContext.getApplication().getResources(), bmp);
    }

    /**
     * Maps the decoded index to a level: 0..400 gives 0, 401..480 gives 1, 482..560 gives 2,
     * 562..929 gives 3 and 931..1296 gives 4; every other value, including an undecodable code,
     * gives -1. For "1A" (46) the level is 0.
     */
    public static int getFaceLevel(String faceIndex) {
        int index = decodeFaceIndex(faceIndex);
        if (index > -1) {
            if (index <= 400) return 0;
            if (index > 400 && index <= 480) return 1;
            if (index > 481 && index <= 560) return 2;
            if (index > 561 && index <= 929) return 3;
            if (index > 930 && index <= 1296) return 4;
        }
        return -1;
    }

    // Decodes a two-character base-36 code (0-9, A-Z) into a face index.
    private static int decodeFaceIndex(String faceIndex) {
        // Only exactly two characters between '0' and 'Z' get past these checks; null or any other
        // length gives -1.
        if (faceIndex == null || faceIndex.length() != 2) return -1;
        int first = faceIndex.charAt(0);
        int second = faceIndex.charAt(1);
        if (first < 48 || first > 'Z') return -1;
        if (second < 48 || second > 'Z') return -1;
        if (first >= '9' + 1 && first <= 'A' - 1 && second >= '9' + 1 && second <= 'A' - 1) return -1;
        // Letters sit 7 code points above '9' + 1, so subtracting 7 makes 'A' follow '9'; after
        // '0' is subtracted, "1A" gives 1 * 36 + 10 = 46 and "ZZ" gives 1295.
        if (first > 'A' - 1) first -= 7;
        first -= '0';
        if (second > 'A' - 1) second -= 7;
        second -= '0';
        return first * 36 + second;
    }

    /**
     * Works like loadDefaultDrawable but reads the full media-store path and caches under "s/:"
     * plus the code, so server faces never collide with default faces of the same code. Any
     * exception is logged and yields null.
     */
    private static Drawable loadServerDrawable(String faceIndex) {
        Bitmap bmp = bitmapCache.get("s/:" + faceIndex);
        if (bmp == null) {
            try {
                Resources res = AppContext.getApplication().getResources();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = 240;
                options.inScreenDensity = res.getDisplayMetrics().densityDpi;
                options.inTargetDensity = res.getDisplayMetrics().densityDpi;
                String file = getFaceUrl(FaceType.ServerFace, faceIndex, true);
                if (file != null) {
                    bmp = BitmapUtils.decodeFile(file, options);
                    if (bmp != null) {
                        bitmapCache.put("s/:" + faceIndex, bmp);
                    }
                }
            } catch (Exception e) {
                AppLogs.logException(e);
            }
        }
        return bmp == null ? null : new BitmapDrawable(AppContext.getApplication().getResources(), bmp);
    }

    /**
     * Builds the bracketed text form for each type; of these forms, faceTagPattern matches only
     * the default form "[code]".
     */
    public static String toFaceTag(FaceType type, String faceTag) {
        switch (type) {
            case DefaultFace:
                return "[" + faceTag + "]";
            case ServerFace:
                return "[s/:" + faceTag + "]";
            case ServerGifFace:
                return "[sg/:" + faceTag + "]";
            default:
                return "";
        }
    }

    public static FaceInfo findFaceGroup(FaceType faceType, int index) {
        return getOrCreateFaceGroup(getFaceKey(faceType, index));
    }

    public static Drawable getFaceDrawable(String groupPath, String faceTag) {
        return getFaceDrawable(getOrCreateFaceGroup(groupPath), faceTag);
    }

    /**
     * Returns null when the group is missing or lacks the code; ServerGifFace groups also give
     * null, because this method loads only default and server faces.
     */
    public static Drawable getFaceDrawable(FaceInfo info, String faceTag) {
        if (info != null && info.containsItem(faceTag)) {
            switch (info.type) {
                case DefaultFace:
                    return loadDefaultDrawable(faceTag);
                case ServerFace:
                    return loadServerDrawable(faceTag);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Produces the exact form that toFaceText's img pattern matches, e.g. <img src="default1A">.
     */
    static String toImgTag(String faceTag) {
        return "<img src=" + "\"" + faceTag + "\">";
    }

    /**
     * Reverses toDefaultTag by dropping the seven characters of "default": "default1A" becomes
     * "[1A]". Sources without "default" give "", and toFaceText then leaves their tag in place.
     */
    private static String faceTagToPath(String faceTag) {
        if (faceTag.indexOf("default") < 0) return "";
        return "[" + faceTag.substring(7) + "]";
    }

    /**
     * Returns true on every path; extraction errors are only logged.
     */
    public static boolean checkGTags(Spanned text, FaceTextState state) {
        try {
            Matcher gTagMatcher = gTagPattern.matcher(text.toString());
            while (gTagMatcher.find()) {
                try {
                    // the tag name is extracted but not checked any further
                    gTagMatcher.group().substring(4, gTagMatcher.group().length() - 1);
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return true;
    }

    /**
     * LinkMovementMethod is set after the text so that links in it respond to taps.
     */
    public static void setDefaultFaceLinkText(TextView view, String text) {
        if (view == null) return;
        setDefaultFaceText(view, text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setFaceTextWithTags(String groupPath, TextView view, String text, FaceImageGetter imageGetter, LinkTagHandler tagHandler) {
        if (view == null) return;
        applyFaceText(groupPath, view, text, imageGetter, tagHandler);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When the getter has no size base, the view's extra line spacing becomes the vertical offset
     * of the face images; when it has one, fromFaceHtml has already applied that offset.
     */
    public static void applyFaceText(String groupPath, TextView view, String text, FaceImageGetter imageGetter, LinkTagHandler tagHandler) {
        if (view != null && text != null) {
            if (imageGetter == null)
                imageGetter = new FaceImageGetter();
            Spanned spanned = fromFaceHtml(groupPath, text, true, imageGetter, null, tagHandler);
            if (imageGetter.getSize(false) <= 0) {
                applyImageSpanSpacing(spanned, view.getLineSpacingExtra(), false);
            }
            view.setText(spanned);
        }
    }

    /**
     * Unlike applyFaceText, spacing is applied here only when the view adds line spacing, and a
     * multiplier above 1 adds a third of the font padding scaled by the multiplier.
     */
    public static void setSpannedFaceText(TextView view, String text) {
        if (view == null || text == null) return;
        FaceImageGetter imageGetter = new FaceImageGetter();
        Spanned spanned = fromFaceHtml(getFaceKey(FaceType.DefaultFace, 0), text, true, imageGetter, null, null);
        if (imageGetter.getSize(false) <= 0 && (view.getLineSpacingExtra() > 0 || view.getLineSpacingMultiplier() > 1)) {
            float spacing = view.getLineSpacingExtra();
            if (view.getLineSpacingMultiplier() > 1) {
                // getFontMetrics(null) returns the recommended line spacing, so this difference is
                // the font padding beyond the text size.
                float metricSpacing = view.getPaint().getFontMetrics(null) - view.getPaint().getTextSize();
                // With extra 4, line spacing 19, text size 16 and multiplier 1.5, spacing becomes
                // 4 + 3 * 1.5 / 3 = 5.5.
                spacing += (metricSpacing * view.getLineSpacingMultiplier() / 3f);
            }
            applyImageSpanSpacing(spanned, spacing, false);
        }
        view.setText(spanned);
    }

    public static void setFaceText(TextView view, String text) {
        setDefaultFaceText(view, text);
    }

    public static void setDefaultFaceText(TextView view, String text) {
        if (view == null || text == null) return;
        applyFaceText(getFaceKey(FaceType.DefaultFace, 0), view, text, null, null);
    }

    /**
     * Rewrites each known face code into an image tag and leaves unknown codes as bracketed text.
     * When makeHtml is set, newlines become <br /> first so that Html.fromHtml keeps the line
     * breaks.
     */
    static String replaceFaceTags(String groupKey, String text, boolean makeHtml, FaceTextState state) {
        if (text == null) return "";
        if (makeHtml) {
            text = text.replace("\n", "<br />");
        }
        try {
            // A null group means the key is not registered; each code is then checked against the
            // default group for that code's own level.
            FaceInfo faceInfo = getOrCreateFaceGroup(groupKey);
            Matcher matcher = faceTagPattern.matcher(text);
            ArrayList<String> faceTags = new ArrayList<>(10);
            // The matcher keeps scanning the original string while text is reassigned, so
            // replacements never shift the scan. String.replace swaps every copy of a code at
            // once, which is why codes already seen are skipped.
            while (matcher.find()) {
                if (faceTags.contains(matcher.group(1))) {
                    continue;
                }
                faceTags.add(matcher.group(1));
                if (faceInfo == null) {
                    FaceInfo info = getOrCreateFaceGroup(getFaceKey(FaceType.DefaultFace, getFaceLevel(matcher.group(1))));
                    if (info != null && info.containsItem(matcher.group(1))) {
                        text = text.replace("[" + matcher.group(1) + "]", toDefaultTag(FaceType.DefaultFace, matcher.group(1)));
                    }
                } else if (faceInfo.containsItem(matcher.group(1)))
                    text = text.replace("[" + matcher.group(1) + "]", toDefaultTag(FaceType.DefaultFace, matcher.group(1)));
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return text;
    }

    static String toDefaultTag(FaceType faceType, String faceTag) {
        switch (faceType) {
            case DefaultFace:
                return toImgTag("default" + faceTag);
            default:
                return "";
        }
    }

    /**
     * Falls back to the shared default getter when none is given. Html parsing calls the getter
     * for each img source produced by replaceFaceTags, and a positive size base then becomes the
     * vertical offset of every image span, in half-dpi mode.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Spanned fromFaceHtml(String groupPath, String text, boolean makeHtml, FaceImageGetter imageGetter, FaceTextState state, LinkTagHandler tagHandler) {
        if (imageGetter == null) {
            if (defaultImageGetter == null) {
                defaultImageGetter = new FaceImageGetter();
            }
            imageGetter = defaultImageGetter;
        }
        Spanned s;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            s = Html.fromHtml(replaceFaceTags(groupPath, text, makeHtml, state), Html.FROM_HTML_MODE_COMPACT, imageGetter, tagHandler);
        } else {
            s = Html.fromHtml(replaceFaceTags(groupPath, text, makeHtml, state), imageGetter, tagHandler);
        }
        if (imageGetter.getSize(false) > 0) {
            applyImageSpanSpacing(s, imageGetter.getSize(false), true);
        }
        return s;
    }

    /**
     * Replaces each ImageSpan with a baseline-aligned FaceImageSpan over the same range and
     * drawable, carrying the given vertical offset. Only SpannableStringBuilder text is changed;
     * any other Spanned text is left as it is.
     */
    public static void applyImageSpanSpacing(Spanned text, float metricSpacing, boolean halfDpi) {
        if (text instanceof SpannableStringBuilder) {
            Spanned spanned = text;
            int l = spanned.length();
            // The span array is taken before the loop, so spans added inside the loop are not
            // visited.
            ImageSpan[] spans = spanned.getSpans(0, l, ImageSpan.class);
            for (ImageSpan span : spans) {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);
                Drawable d = span.getDrawable();
                FaceImageSpan faceSpan = new FaceImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                faceSpan.setVerticalOffset(metricSpacing, halfDpi);
                SpannableStringBuilder builder = (SpannableStringBuilder) text;
                builder.setSpan(faceSpan, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.removeSpan(span);
            }
        }
    }

    /**
     * Turns displayed text back into plain text with bracketed codes. The spans are rendered to
     * HTML, newlines are dropped and each default image tag is replaced by its "[code]" form. The
     * HTML is then parsed again before the result is normalised.
     */
    public static String toFaceText(Spanned text) {
        String htmlText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.toHtml(text) : Html.toHtml(text);
        htmlText = htmlText.replace("\n", "");
        try {
            Matcher pattern = Pattern.compile("<img src=\"([-+\\w]+)\">").matcher(htmlText);
            while (pattern.find()) {
                String repath = faceTagToPath(pattern.group(1));
                if (!repath.equals("")) {
                    htmlText = htmlText.replace(toImgTag(pattern.group(1)), repath);
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }

        // Parsing once more removes the remaining markup and turns entities such as &amp; back
        // into characters, leaving the bracketed codes as plain text.
        htmlText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT).toString() :
                Html.fromHtml(htmlText).toString();
        return StringUtils.normalize(htmlText, 1);
    }

    /**
     * Only a key-down DEL event is dispatched, which the field handles as a single backspace.
     */
    public static void sendBackspace(EditText editText) {
        if (editText != null)
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Uses the level-0 default group key, as setDefaultFaceText does, but with the caller's getter
     * and tag handler.
     */
    public static void setFaceTextWithImageGetter(TextView view, String htmlText, FaceImageGetter imageGetter, LinkTagHandler tagHandler) {
        if (view != null && htmlText != null) {
            applyFaceText(getFaceKey(FaceType.DefaultFace, 0), view, htmlText, imageGetter, tagHandler);
        }
    }
}
