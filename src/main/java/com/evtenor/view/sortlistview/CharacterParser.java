package com.evtenor.view.sortlistview;

import java.nio.charset.Charset;

/**
 * Turns Chinese text into its pinyin initials for sorting and searching: "杭州" gives "hz". The
 * 3755 common characters (GB2312 level 1) are stored in pinyin order, so the GB2312 code where
 * each initial's run begins tells a character's initial. Other characters are kept as they are.
 */
public class CharacterParser {

    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";
    /** GB2312 codes where the characters of each initial start; the last entry ends level 1. */
    private static final int[] STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
            0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            sb.append(c < 0x80 ? c : initialOf(c));
        }
        return sb.toString();
    }

    private static char initialOf(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length == 2) {
            int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
            for (int i = INITIALS.length() - 1; i >= 0; i--) {
                if (code >= STARTS[i]) {
                    return code < STARTS[STARTS.length - 1] ? INITIALS.charAt(i) : c;
                }
            }
        }
        return c;
    }

    /** Sort letters in A-Z order, with "#" after every letter. */
    static int compareSortLetters(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        return a.equals("#") ? 1 : b.equals("#") ? -1 : a.compareTo(b);
    }
}
