/*
 * Builds an initials string with pinyin4j, one output character per input character.
 */
package com.nordevia.quanchenguser.Utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音
 */
public class PinyinUtils {

    /**
     * 每个汉字取拼音首字母（大写，与分组字母一致），其他字符原样保留，如 "张三a" -> "ZSa"
     */
    public static String getACRONYMS(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            // pinyin4j returns null for characters that are not Chinese; for a character with
            // several readings, only the first reading is used.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                sb.append(Character.toUpperCase(pinyin[0].charAt(0)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
