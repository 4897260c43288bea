package com.torleto.platform.libs.Media;

public enum ImageType {
}
