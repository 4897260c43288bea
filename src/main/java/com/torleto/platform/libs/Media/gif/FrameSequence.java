package com.torleto.platform.libs.Media.gif;

public class FrameSequence {
}
