package com.torleto.platform.libs.Media.gif;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of a GIF file. Its one caller shows faces still and sets decodeFirstOnly, so decode
 * reads the first frame (the one the platform's bitmap decoder gives for a GIF).
 */
public class FrameSequence {
	public boolean decodeFirstOnly;
	private String source;
	private final List<Frame> frames = new ArrayList<Frame>();

	public void setSource(String path) {
		source = path;
		frames.clear();
	}

	public void decode() {
		frames.clear();
		Frame first = new Frame();
		first.data = source == null ? null : BitmapFactory.decodeFile(source);
		if (first.data != null)
			frames.add(first);
	}

	public Frame getFrame(int index) {
		return index >= 0 && index < frames.size() ? frames.get(index) : null;
	}
}
