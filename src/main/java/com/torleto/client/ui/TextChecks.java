package com.torleto.client.ui;

import com.torleto.client.storage.DeviceSettingsDao;
import com.torleto.platform.tools.filter.WordFilterExtended;

import java.util.regex.Pattern;

import app.json.CheckUtils;
import app.json.StringUtils;

/**
 * Text checks for what the user types and what the chat shows. The word lists and patterns are the
 * ones the server's client config sends: ResponseParser.parseSensitiveFilter stores the sensitive
 * filter (open flag, words, words2, words3, regular) and parseContactFilter the contact filter
 * (words, regular) through DeviceSettingsDao.
 */
public class TextChecks {

	/** True when the text holds a word or pattern of the sensitive filter and the filter is open. */
	public static boolean containsSensitiveWord(String text) {
		if (StringUtils.isEmpty(text) || !DeviceSettingsDao.isSensitiveFilterOpen()) {
			return false;
		}
		return WordFilterExtended.getInstance().containsSensitive(text)
				|| matchesAny(text, DeviceSettingsDao.getSensitivePatterns());
	}

	/** True when the text holds a word or pattern of the contact filter (an advert for a contact). */
	public static boolean containsAdvert(String text) {
		if (StringUtils.isEmpty(text)) {
			return false;
		}
		String[] words = DeviceSettingsDao.getContactFilterWords();
		if (words != null) {
			String lower = text.toLowerCase();
			for (String word : words) {
				if (!StringUtils.isBlank(word) && lower.contains(word.trim().toLowerCase())) {
					return true;
				}
			}
		}
		return matchesAny(text, DeviceSettingsDao.getContactFilterPatterns());
	}

	public static boolean isInvalidContent(String text) {
		return containsSensitiveWord(text);
	}

	public static boolean hasIllegalContent(String text) {
		return containsSensitiveWord(text);
	}

	public static boolean hasInvalidContent(String text) {
		return containsSensitiveWord(text);
	}

	public static boolean isInvalidText(String text) {
		return containsSensitiveWord(text);
	}

	public static boolean isForbidden(String text) {
		return containsSensitiveWord(text);
	}

	/** Masks the sensitive words with "**" while the filter is open. */
	public static String filterText(String text) {
		if (StringUtils.isEmpty(text) || !DeviceSettingsDao.isSensitiveFilterOpen()) {
			return text;
		}
		return WordFilterExtended.getInstance().filter(text);
	}

	public static String formatPlain(String text) {
		return filterText(text);
	}

	public static String formatRich(String text) {
		return filterText(text);
	}

	/** The text a push notification shows for a text message: the message with its words masked. */
	public static String toPushContent(String text) {
		return filterText(text);
	}

	/** A received text from a user, masked as the chat shows it. */
	public static String clearText(String text, long uid, int type) {
		return filterText(text);
	}

	/** Whether a received text from a user holds a contact advert. */
	public static boolean notifyText(String text, long uid, int type) {
		return containsAdvert(text);
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmptyText(String text) {
		return isBlank(text);
	}

	public static boolean isInvalidMobile(String mobile) {
		return !CheckUtils.isMobile(mobile);
	}

	/** True for a character outside the basic plane (most emoji) or in the symbol and dingbat blocks. */
	public static boolean containsEmoji(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
					|| cp == 0xFE0F || cp == 0x200D) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	private static boolean matchesAny(String text, String[] patterns) {
		if (patterns != null) {
			for (String regex : patterns) {
				if (!StringUtils.isBlank(regex)) {
					try {
						if (Pattern.compile(regex).matcher(text).find()) {
							return true;
						}
					} catch (RuntimeException e) {
						// a pattern the server sent that does not compile matches nothing
					}
				}
			}
		}
		return false;
	}
}
