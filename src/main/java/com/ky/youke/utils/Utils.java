/*
 * Provides random UUID strings and two converters: one turns emoji and other listed symbol
 * characters into escape text made of a backslash, u and four hex digits, and the other turns that
 * text back into characters. The output of emoji2Unicode is the exact format that unicode2Emoji
 * reads.
 */
package com.ky.youke.utils;

import android.text.TextUtils;

import java.util.UUID;

public class Utils {
    /**
     * 获取UUID
     */
    public static String getUUID() {
        // randomUUID gives a random version-4 id, and toString formats it as 36 characters with
        // hyphens.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * emoji进行转码处理
     *
     * @param str 转码之前的字符串
     * @return 转码之后的字符串
     */
    public static String emoji2Unicode(String str) {
        StringBuffer sb = new StringBuffer();
        int i;
        // The loop walks UTF-16 chars, not code points, and a null str throws here. At a high
        // surrogate, codePointAt returns the full code point, which is at least 0x10000. At the
        // low half it returns the low surrogate itself, which falls in the D800–DFFF range, so
        // both halves are escaped: U+1F600 becomes one escape for d83d and one for de00.
        for (i = 0; i < str.length(); i++) {
            char tmpChar = str.charAt(i);
            if (isEmojiCharacter(str.codePointAt(i))) {
                // Every matched char is at least 0x2000, so toHexString always yields four
                // lowercase digits, which is the width unicode2Emoji parses.
                sb.append("\\u").append(Integer.toHexString(tmpChar));
            } else {
                sb.append(tmpChar);
            }
        }
        return sb.toString();
    }


    /**
     * Tests the code point against fixed ranges. Anything from 0x10000 up matches, so every
     * supplementary character is escaped, not only emoji.
     */
    private static boolean isEmojiCharacter(int codePoint) {
        return (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0x303D
                || codePoint == 0x2049
                || codePoint == 0x203C
                || (codePoint >= 0x2000 && codePoint <= 0x200F)
                || (codePoint >= 0x2028 && codePoint <= 0x202F)
                || codePoint == 0x205F
                || (codePoint >= 0x2065 && codePoint <= 0x206F)

                /**
                 * 类字母符号
                 */
                || (codePoint >= 0x2100 && codePoint <= 0x214F)

                /**
                 * 杂项技术字符
                 */
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                /**
                 * 箭头A
                 */
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                /**
                 * 箭头B
                 */
                || (codePoint >= 0x2900 && codePoint <= 0x297F)
                /**
                 * 中文符号
                 */
                || (codePoint >= 0x3200 && codePoint <= 0x32FF)
                /**
                 * 高低位替换符保留 0xd800-0xdfff
                 */
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)
                /**
                 * 私有区域符号保留
                 */
                ||(codePoint >= 0xE000 && codePoint <= 0xF8FF)
                /**
                 * 变异选择器
                 */
                ||(codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                /**
                 * Unicode增补字符
                 */
                ||(codePoint >= 0x10000)
                ;
    }

    /**
     * emoji进行反转义
     * @param str  反转义之前的字符串
     * @return      反转义之后的字符串
     */
    public static String unicode2Emoji(String str) {
        // Null or empty input returns an empty string instead of throwing.
        if (TextUtils.isEmpty(str))
            return "";
        StringBuffer sb = new StringBuffer();
        int i;
        int len = str.length();
        for(i = 0; i < len; i++) {
            if(str.charAt(i) == '\\') {
                // i < len - 5 ensures the four digits at i+2 to i+5 exist. A backslash and u with
                // fewer than four characters after them at the end are copied unchanged.
                if((i < len - 5) && ((str.charAt(i + 1) == 'u') || (str.charAt(i + 1) == 'U'))) {
                    try {
                        // Four hex digits become one char, and i += 5 plus the loop increment
                        // skips the whole six-character escape. A surrogate pair arrives as two
                        // escapes and is rejoined as two adjacent chars.
                        char c = (char) Integer.parseInt(str.substring(i + 2, i + 6), 16);
                        sb.append(c);
                        i += 5;
                    } catch (NumberFormatException nfe) {
                        // On bad hex digits only the backslash is copied, and scanning resumes at
                        // the next char, so the rest of the escape stays as plain text.
                        sb.append(str.charAt(i));
                    }
                } else {
                    sb.append(str.charAt(i));
                }
            } else {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }
}
