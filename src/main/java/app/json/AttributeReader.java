/*
 * Reads Android-namespace attribute values from an AttributeSet, as strings or as integers with a
 * default; the Context is not kept.
 */
package app.json;

import android.content.Context;
import android.util.AttributeSet;

public class AttributeReader {

	private AttributeSet attributes;

	public AttributeReader(Context context, AttributeSet attrs) {
		this.attributes = attrs;
	}

	public String getString(String name) {
		// Without an AttributeSet every lookup returns null.
		if (attributes == null) {
			return null;
		}
		String ns = "http://schemas.android.com/apk/res/android";
		return attributes.getAttributeValue(ns, name);
	}

	public Integer getIntAttribute(String name, int defVal) {
		String num = getString(name);
		return StringUtils.toIntegerOr(num, defVal);
	}
}
