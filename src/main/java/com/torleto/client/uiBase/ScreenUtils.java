/*
 * Caches screen size and density in static fields and converts dp-style values to pixels with
 * them. init, or ensureInit on demand, must fill screenWidth, screenHeight, density and
 * aspectRatio before the scaling helpers give real results; until then density is 1 and the sizes
 * are 0. scaleByResolution adds an offset chosen by screen height before scaling, and the other
 * helpers measure text, find the status bar height and resize tabs.
 */
package com.torleto.client.uiBase;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppContext;

import com.google.android.material.tabs.TabLayout;
import com.torleto.platform.libs.Media.ImageSize;
import com.torleto.platform.tools.AppLogs;

import java.lang.reflect.Field;

public class ScreenUtils
{

    /**
     * Pixel size taken from the application's display metrics by init; 0 until then.
     */
    public static int screenWidth, screenHeight;

    /**
     * Shared layout params that fill the parent in both directions.
     */
    public static ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    static
    {
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Pixels per dp. It stays 1.0 until init succeeds, and at that value scale returns its input
     * unchanged.
     */
    public static float density = 1.0f;

    /**
     * Reads metrics from the application resources even when a context is given; the context
     * supplies only the configuration. Any exception is swallowed and the earlier values stay.
     * aspectRatio is height over width, so 1920 by 1080 gives about 1.78.
     */
    public static void init(Context context)
    {
        float scaledDensity;
        try
        {
            DisplayMetrics display = AppContext.getApplication().getResources().getDisplayMetrics();
            screenWidth = display.widthPixels;
            screenHeight = display.heightPixels;

            aspectRatio = screenHeight * 1.0f / screenWidth;
            density = display.density;
            scaledDensity = display.scaledDensity;
            Configuration configuration = context != null ? context.getResources().getConfiguration() :
                    AppContext.getApplication().getResources().getConfiguration();
            if (configuration != null)
            {
                if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT)
                {
                    screenWidth = display.widthPixels;
                    screenHeight = display.heightPixels;
                }
            }
        } catch (Exception ignored)
        {
        }
    }


    /**
     * Runs init with the application only while either dimension is still unset.
     */
    public static void ensureInit()
    {
        if (screenWidth <= 0 || screenHeight <= 0)
        {
            init(AppContext.getApplication());
        }
    }

    public static ImageSize getScreenSize()
    {
        return new ImageSize(screenWidth, screenHeight);
    }

    /**
     * Cached status bar height in pixels; 0 means it has not been found yet.
     */
    public static int statusBarHeight = 0;

    /**
     * First tries the platform's internal status_bar_height dimension through reflection, then the
     * intrinsic height of a system phone-call icon. Only a positive result short-circuits later
     * calls, so a zero result is looked up again next time.
     */
    public static int getStatusBarHeight()
    {
        if (statusBarHeight > 0)
        {
            return statusBarHeight;
        }
        int height = 0;
        try
        {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            height = AppContext.getApplication().getResources().getDimensionPixelSize(x);
        } catch (Exception e)
        {
        }
        if (height <= 0)
        {
            height = AppContext.getApplication().getResources().getDrawable(android.R.drawable.stat_sys_phone_call).getIntrinsicHeight();
        }
        statusBarHeight = height;
        return height;
    }

    /**
     * Adds an offset chosen by screen height and density, then converts to pixels. At height 1280
     * and density 2.0, x = 10 becomes 80 and then 160 pixels. Heights 400 and 480 get no offset.
     * Heights 240 and 320 lose 24 only when density is below 1, clamped at 0. Unlisted heights
     * fall into the ranges of the default branch.
     */
    public static int scaleByResolution(int x)
    {
        switch (screenHeight)
        {
            case 854:
                if (density <= 1.5f)
                {
                    x += 35;
                } else
                {
                    x += 39;
                }
                ;
                break;
            case 640:
            case 720:
                if (density <= 1.5f)
                {
                    x += 12;
                } else
                {
                    x += 16;
                }
                ;
                break;
            case 1232:
            case 1280:
                if (density <= 1.5f)
                {
                    x += 65;
                } else
                {
                    x += 70;
                }
                ;
                break;
            case 1024:
                if (density <= 1.5f)
                {
                    x += 55;
                } else
                {
                    x += 60;
                }
                ;
                break;
            case 400:
            case 480:

                break;
            case 800:
                if (density <= 1.5f)
                {
                    x += 16;
                } else
                {
                    x += 20;
                }
                ;
                break;
            // At density up to 1.5, height 960 returns x plus getExtraOffset without scaling.
            // Above 1.5 no offset is added and x is scaled as usual.
            case 960:
                if (density <= 1.5f)
                {
                    return x + getExtraOffset();
                }
                break;
            case 240:
            case 320:

                if (density < 1.0f)
                {
                    x -= 24;
                }
                ;
                if (x < 0)
                {
                    x = 0;
                }
                break;
            case 888:
                if (density <= 1.5f)
                {
                    x += 42;
                } else
                {
                    x += 46;
                }
                ;
                break;
            default:
                if (screenHeight <= 480)
                {

                } else if (screenHeight > 480 && screenHeight <= 800)
                {
                    if (density <= 1.5f)
                    {
                        x += 16;
                    } else
                    {
                        x += 20;
                    }
                } else if (screenHeight > 800 && screenHeight <= 888)
                {
                    if (density <= 1.5f)
                    {
                        x += 38;
                    } else
                    {
                        x += 44;
                    }
                } else if (screenHeight > 888 && screenHeight <= 960)
                {
                    if (density <= 1.5f)
                    {
                        x += 45;
                    } else
                    {
                        x += 50;
                    }
                } else if (screenHeight > 960)
                {
                    if (density <= 1.5f)
                    {
                        x += 65;
                    } else
                    {
                        x += 70;
                    }
                }
                break;
        }
        return scale(x);
    }

    /**
     * For example, 5 characters with an M measuring 12.4 pixels give 62.0 + 0.2, truncated to 62.
     */
    public static int scaleTextWidth(int width, TextPaint paint)
    {
        // the width of one wide character: width counts characters
        float rate = measureText("M", paint);
        return (int) (width * rate + 0.2f);
    }

    /**
     * Returns 0 for a null paint or when measuring throws; null or empty text is measured as an
     * empty string.
     */
    public static float measureText(String content, TextPaint paint)
    {
        if (content == null || content.length() <= 0)
        {
            content = "";
        }
        if (paint == null)
        {
            return 0;
        }
        float desiredWidth;
        try
        {
            desiredWidth = Layout.getDesiredWidth(content, 0, content.length(), paint);
            return desiredWidth;
        } catch (Exception e)
        {
            return 0;
        }
    }


    /**
     * Adding 0.2 before truncation rounds up only fractions of 0.8 or more: 11 at density 1.5
     * gives 16.5 + 0.2 = 16.7, which becomes 16. Density exactly 1 skips the arithmetic.
     */
    public static int scale(int x)
    {
        if (density == 1.0f)
        {
            return x;
        }
        return (int) (x * density + 0.2f);
    }

    /**
     * Same rounding as the int form; at density 1 the fraction is simply dropped.
     */
    public static int scale(float x)
    {
        if (density == 1.0f)
        {
            return (int) x;
        }
        return (int) (x * density + 0.2f);
    }

    /** x dp in pixels, unrounded. */
    public static float scaleValue(float x)
    {
        return x * density;
    }

    /**
     * Screen height beyond 480 dp, expressed in dp. Height 960 at density 1.5 leaves 960 - 720 =
     * 240 pixels, which is 160. Returns 0 when the screen is no taller than 480 dp.
     */
    public static int getExtraOffset()
    {
        float extraHeight = screenHeight - 480 * density;
        if (extraHeight <= 0)
        {
            return 0;
        }
        return (int) (extraHeight / density + 0.2f);
    }

    /**
     * Height divided by width, set by init.
     */
    public static float aspectRatio = 0;

    /**
     * Width and height in dp joined by an asterisk, optionally followed by density. It reads live
     * metrics rather than the cached fields, so a 1080 by 1920 screen at density 3 gives
     * 360.0*640.0*3.0.
     */
    public static String getScreenDescription(boolean containDensity)
    {
        DisplayMetrics metrics = AppContext.getApplication().getResources().getDisplayMetrics();
        if (containDensity)
        {
            return metrics.widthPixels / metrics.density + "*" + metrics.heightPixels / metrics.density + "*" + metrics.density;
        } else
        {
            return metrics.widthPixels / metrics.density + "*" + metrics.heightPixels / metrics.density;

        }

    }

    public static void adjustTabPadding(TabLayout tabLayout)
    {
        adjustTabPadding(tabLayout, 0);
    }

    /**
     * Posted to the tab layout, so the work runs later on its thread instead of inside the caller.
     * Each tab loses its padding and is sized to its text width plus twice the scaled minPadding
     * plus 8 pixels, with 25 dp margins on both sides. The text view is read from a private field
     * named textView; only missing-field and access errors are caught and logged.
     */
    public static void adjustTabPadding(final TabLayout tabLayout, final int minPadding)
    {
        tabLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int tabWidth = 0;
                    int firstExtra = minPadding > 0 ? ScreenUtils.scale(minPadding) : 0;
                    int padding = ScreenUtils.scale(25);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++)
                    {
                        View tabView = mTabStrip.getChildAt(i);
                        //拿到tabView的textView字段
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);
                        tabWidth = mTextView.getWidth() + firstExtra * 2;
                        // A zero width means the text view has no width yet and there is no extra,
                        // so it is measured with unspecified constraints instead.
                        if (tabWidth == 0)
                        {
                            mTextView.measure(0, 0);
                            tabWidth = mTextView.getMeasuredWidth();
                        }

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = tabWidth + 8;
                        params.leftMargin = padding;
                        params.rightMargin = padding;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e)
                {
                    AppLogs.logException(e);
                } catch (IllegalAccessException e)
                {
                    AppLogs.logException(e);
                }
            }
        });
    }
}
