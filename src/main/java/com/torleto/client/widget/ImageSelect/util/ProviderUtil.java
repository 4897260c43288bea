package com.torleto.client.widget.ImageSelect.util;

import android.content.Context;

public class ProviderUtil {
    /** Authority of the app's FileProvider, which shares camera output files. */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }
}
