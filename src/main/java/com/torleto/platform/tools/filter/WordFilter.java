/*
 * Finds and masks sensitive words in text, matching case-insensitively against a word set loaded
 * lazily from the device settings. One process-wide instance holds two maps: the word set and, for
 * each lowercase first character, the length of the longest word starting with it. getWords fills
 * both on first use; containsSensitive and filter then walk the text, starting a candidate only at
 * characters that begin some word and growing it up to that length, either returning on the first
 * hit or replacing each hit with "**".
 */
package com.torleto.platform.tools.filter;

import com.torleto.client.storage.DeviceSettingsDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class WordFilter {

    private static WordFilter instance;
    /**
     * Used as a set: only the keys (trimmed, lowercased words) are consulted; null until the first
     * getWords call.
     */
    private HashMap<String, String> words;
    /**
     * Maps a one-character lowercase string to the longest word length with that start; it bounds
     * how far a candidate is extended.
     */
    private HashMap<String, Integer> firstCharLengths;

    private WordFilter() {
        this.words = null;
        this.firstCharLengths = new HashMap<String, Integer>();
    }

    public static synchronized WordFilter getInstance() {
        if (instance == null) {
            instance = new WordFilter();
        }
        return instance;
    }

    public synchronized HashMap<String, Integer> getFirstCharLengths() {
        if (firstCharLengths == null) {
            firstCharLengths = new HashMap<String, Integer>();
        }
        return firstCharLengths;
    }

    public synchronized HashMap<String, String> getWords() {
        if (words == null) {
            //加载敏感词库
            this.words = loadWords("", "");
        }
        return this.words;
    }

    private HashMap<String, String> loadWords(String resourcePath, String value) {
        HashMap<String, String> result = new HashMap<String, String>();
        InputStream input = null;
        BufferedReader br = null;
        String line = null;
        try {
            // An empty path names no bundled list: the words come from the settings alone.
            input = resourcePath.isEmpty() ? null : WordFilter.class.getResourceAsStream(resourcePath);
            if (input != null) {
                br = new BufferedReader(new InputStreamReader(input, "UTF-8"), 512);
            }
            HashMap<String, Integer> firstCharLengths = getFirstCharLengths();
            // With no reader, line is null on the first pass, so the do-while runs once and ends.
            do {
                line = br == null ? null : br.readLine();
                if ((line != null) && !"".equals(line.trim())) {
                    String s = line.trim().toLowerCase();
                    // Keeps the larger length when words share a first character, e.g. "ab" then
                    // "abcd" leaves "a" at 4.
                    if (!firstCharLengths.containsKey("" + s.toCharArray()[0]) || (firstCharLengths.get("" + s.toCharArray()[0]) <= s.length())) {
                        firstCharLengths.put("" + line.trim().toLowerCase().toCharArray()[0], s.length());
                    }
                    result.put(line.trim().toLowerCase(), value);
                }
            } while (line != null);
            // Settings entries are added after any bundled ones; blank entries are skipped.
            String[] data7Values = DeviceSettingsDao.getSensitiveWords3();
            if ((data7Values != null) && (data7Values.length > 0)) {
                for (int i = 0; i < data7Values.length; i++) {
                    if ("".equals(data7Values[i].trim())) {
                        continue;
                    }
                    if (!firstCharLengths.containsKey("" + data7Values[i].trim().toLowerCase().toCharArray()[0]) || (firstCharLengths.get("" + data7Values[i].trim().toLowerCase().toCharArray()[0]) <= data7Values[i].length())) {
                        firstCharLengths.put("" + data7Values[i].trim().toLowerCase().toCharArray()[0], data7Values[i].length());
                    }
                    result.put(data7Values[i].trim().toLowerCase(), value);
                }
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 判断敏感词
     *
     * @param content java.lang.String
     * @return boolean
     */
    public boolean containsSensitive(String content) {
        // Null or empty text, or an empty word set, counts as no hit.
        if (content == null || content.length() <= 0) {
            return false;
        }
        HashMap<String, String> wordMap = getInstance().getWords();
        HashMap<String, Integer> firstCharLengthMap = getInstance().getFirstCharLengths();
        if (wordMap == null || firstCharLengthMap == null || firstCharLengthMap.size() < 1 || wordMap.size() < 1) {
            return false;
        }
        char[] oneWord = content.toCharArray();
        String keyWord = "";
        StringBuffer word = new StringBuffer();
        StringBuffer result = new StringBuffer();
        boolean start = false;
        int startPos = 0;
        int minLength = 1;
        // Same scan as filter, but it returns at the first prefix found in the word set.
        for (int i = 0; i < oneWord.length; i++) {
            if (!start) {
                startPos = i;
                start = true;
            }
            word.append(oneWord[i]);
            keyWord = word.toString();
            if (i == startPos && !firstCharLengthMap.containsKey(keyWord.toLowerCase())) {
                // 首字符在敏感词库中没有，直接下一个字符
                result.append(oneWord[startPos]);
                word.delete(0, word.length());
                i = startPos;
                start = false;
                continue;
            }
            if (i == startPos && firstCharLengthMap.containsKey(keyWord.toLowerCase())) {
                minLength = firstCharLengthMap.get(keyWord.toLowerCase());
            }
            if (wordMap.containsKey(keyWord.toLowerCase())) {
                return true;
            } else {
                if (word.length() < minLength && i < (oneWord.length -1)) {
                    // 未达到该首字符敏感词的最大长度，继续
                }else {
                    result.append(oneWord[startPos]);
                    word.delete(0, word.length());
                    i = startPos;
                    start = false;
                }
            }
        }
        return false;
    }

    /**
     * 过滤敏感词
     *
     * @param content java.lang.String
     * @return java.lang.String
     */
    public String filter(String content) {
        // Null or empty input gives "" rather than null; with no words loaded the text comes back
        // unchanged.
        if (content == null || content.length() <= 0) {
            return "";
        }
        HashMap<String, String> wordMap = getInstance().getWords();
        HashMap<String, Integer> firstCharLengthMap = getInstance().getFirstCharLengths();
        if (wordMap == null || firstCharLengthMap == null || firstCharLengthMap.size() < 1 || wordMap.size() < 1) {
            return content;
        }
        char[] oneWord = content.toCharArray();
        String keyWord = "";
        StringBuffer word = new StringBuffer();
        StringBuffer result = new StringBuffer();
        boolean start = false;
        int startPos = 0;
        int minLength = 1;
        // Each candidate starts at startPos and grows one character per step and is checked at
        // every length, so the shortest matching word wins; matching ignores case while copied
        // characters keep theirs. For words {"bc"} and "aBcx": 'a' starts no word and is copied;
        // at 'B' minLength is 2, "b" misses, "bc" hits and "**" is written; 'x' is copied, giving
        // "a**x".
        for (int i = 0; i < oneWord.length; i++) {
            if (!start) {
                startPos = i;
                start = true;
            }
            word.append(oneWord[i]);
            keyWord = word.toString();
            if (i == startPos && !firstCharLengthMap.containsKey(keyWord.toLowerCase())) {
                // 首字符在敏感词库中没有，直接下一个字符
                result.append(oneWord[startPos]);
                word.delete(0, word.length());
                i = startPos;
                start = false;
                continue;
            }
            if (i == startPos && firstCharLengthMap.containsKey(keyWord.toLowerCase())) {
                minLength = firstCharLengthMap.get(keyWord.toLowerCase());
            }
            if (wordMap.containsKey(keyWord.toLowerCase())) {
                // The whole match becomes two asterisks whatever its length, and scanning
                // continues after it.
                result.append("**");
                word.delete(0, word.length());
                start = false;
            } else {
                if (word.length() < minLength && i < (oneWord.length -1)) {
                    // 未达到该首字符敏感词的最大长度，继续
                }else {
                    // No word fits within minLength: only the first character is emitted and i is
                    // reset so the loop resumes at startPos + 1, retrying every later start. For
                    // "bd" with {"bc"}, 'b' is copied and scanning restarts at 'd'.
                    result.append(oneWord[startPos]);
                    word.delete(0, word.length());
                    i = startPos;
                    start = false;
                }
            }
        }
        return result.toString();
    }

}
