// Stand-in for the NetEase video beauty-effect library (not served): the filter names only; it filters nothing.
package com.netease.vcloud.video.effect;

public class VideoEffect {
    /** The beauty filters a call or preview can choose. */
    public enum FilterType {
        none, brooklyn, calm, clean, fairytale, healthy, nature, pixar, tender, whiten
    }
}
