package com.torleto.platform.libs.Media;

public class MediaConfig {
}
