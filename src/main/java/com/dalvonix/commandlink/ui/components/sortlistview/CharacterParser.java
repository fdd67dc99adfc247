package com.dalvonix.commandlink.ui.components.sortlistview;

import java.nio.charset.Charset;

/**
 * Turns Chinese text into letters for sorting and searching: each Chinese character becomes the
 * initial of its reading (found from its GB2312 code, whose level-1 characters are ordered by
 * reading), other characters stay as they are, lower-cased.
 */
public class CharacterParser {
    private static CharacterParser characterParser = new CharacterParser();

    /** first GB2312 code (high byte * 256 + low byte) of each initial, a..z */
    private static final int[] INITIAL_START = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
            0xCDDA, 0xCDDA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
            'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
    private static final Charset GB2312 = Charset.forName("GB2312");

    public static CharacterParser getInstance() {
        return characterParser;
    }

    private char initialOf(char c) {
        byte[] b = String.valueOf(c).getBytes(GB2312);
        if (b.length < 2) return Character.toLowerCase(c);
        int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
        if (code < INITIAL_START[0] || code >= INITIAL_START[26]) return c;
        for (int i = 25; i >= 0; i--) {
            if (code >= INITIAL_START[i] && INITIAL_START[i] != INITIAL_START[i + 1]) return INITIALS[i];
        }
        return c;
    }

    /**
     * The letters of the text, e.g. 张三 → zs.
     */
    public String getSelling(String chs) {
        if (chs == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            sb.append(initialOf(chs.charAt(i)));
        }
        return sb.toString();
    }
}
