// Stand-in for the NetEase video beauty-effect library (not served): hands out the effect object.
package com.netease.vcloud.video.effect;

public class VideoEffectFactory {
    public static VideoEffect getVCloudEffect() {
        return new VideoEffect();
    }
}
