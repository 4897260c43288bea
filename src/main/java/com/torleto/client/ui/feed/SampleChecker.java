/*
 * Reads an article's offset into a local only when the article is present and its score is above
 * zero.
 */
package com.torleto.client.ui.feed;

import com.torleto.client.entity.text.ArticleInfo;

public class SampleChecker {
    public static void checkSample(ArticleInfo articleInfo) {
        if (articleInfo != null && articleInfo.score > 0) {
            double offset = articleInfo.offset;
        }
    }
}
