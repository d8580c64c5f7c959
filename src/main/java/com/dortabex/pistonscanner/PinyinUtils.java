/*
 * Lets Latin search text match Chinese names by mapping known characters to pinyin syllables. A
 * static table fills a character-to-syllable map once when the class loads. getPinyin falls back
 * to the character itself, and getFirstLetters and getFullPinyin build initials and full spellings
 * from it. matches tries a plain substring test first, then the initials, then the full spelling
 * joined and spaced.
 */
package com.dortabex.pistonscanner;

import java.util.HashMap;
import java.util.Map;

public class PinyinUtils {
    private static final Map<Character, String> PINYIN_MAP = new HashMap<>();

    static {
        String[][] pinyinData = {
            {"木", "mu"}, {"橡", "xiang"}, {"桦", "hua"}, {"云", "yun"}, {"杉", "shan"}, {"丛", "cong"}, {"竹", "zhu"}, {"绯", "fei"},
            {"红", "hong"}, {"诡", "gui"}, {"异", "yi"}, {"樱", "ying"}, {"花", "hua"}, {"石", "shi"}, {"岩", "yan"}, {"圆", "yuan"}, {"岗", "gang"},
            {"闪", "shan"}, {"长", "chang"}, {"安", "an"}, {"山", "shan"}, {"黑", "hei"}, {"曜", "yao"}, {"下", "xia"}, {"界", "jie"},
            {"末", "mo"}, {"地", "di"}, {"方", "fang"}, {"砖", "zhuan"}, {"板", "ban"}, {"台", "tai"}, {"阶", "jie"}, {"墙", "qiang"},
            {"铁", "tie"}, {"金", "jin"}, {"钻", "zuan"}, {"绿", "lv"}, {"宝", "bao"}, {"铜", "tong"}, {"青", "qing"}, {"金", "jin"},
            {"煤", "mei"}, {"炭", "tan"}, {"紫", "zi"}, {"水", "shui"}, {"晶", "jing"}, {"翡", "fei"}, {"翠", "cui"}, {"狱", "yu"},
            {"石", "shi"}, {"白", "bai"}, {"灰", "hui"}, {"淡", "dan"}, {"蓝", "lan"}, {"色", "se"}, {"黄", "huang"}, {"橙", "cheng"},
            {"粉", "fen"}, {"紫", "zi"}, {"棕", "zong"}, {"青", "qing"}, {"草", "cao"}, {"树", "shu"}, {"叶", "ye"}, {"苗", "miao"},
            {"种", "zhong"}, {"花", "hua"}, {"玫", "mei"}, {"瑰", "gui"}, {"蒲", "pu"}, {"公", "gong"}, {"英", "ying"}, {"藤", "teng"},
            {"蔓", "man"}, {"海", "hai"}, {"带", "dai"}, {"珊", "shan"}, {"瑚", "hu"}, {"门", "men"}, {"活", "huo"}, {"板", "ban"},
            {"栅", "zha"}, {"栏", "lan"}, {"楼", "lou"}, {"梯", "ti"}, {"柱", "zhu"}, {"灯", "deng"}, {"火", "huo"}, {"把", "ba"},
            {"营", "ying"}, {"篝", "gou"}, {"箱", "xiang"}, {"炉", "lu"}, {"台", "tai"}, {"桌", "zhuo"}, {"附", "fu"}, {"魔", "mo"},
            {"铁", "tie"}, {"砧", "zhen"}, {"酿", "niang"}, {"造", "zao"}, {"炼", "lian"}, {"药", "yao"}, {"锅", "guo"}, {"信", "xin"},
            {"标", "biao"}, {"红", "hong"}, {"中", "zhong"}, {"继", "ji"}, {"比", "bi"}, {"较", "jiao"}, {"观", "guan"}, {"察", "cha"},
            {"发", "fa"}, {"射", "she"}, {"投", "tou"}, {"掷", "zhi"}, {"漏", "lou"}, {"斗", "dou"}, {"沙", "sha"}, {"土", "tu"},
            {"泥", "ni"}, {"冰", "bing"}, {"雪", "xue"}, {"熔", "rong"}, {"浆", "jiang"}, {"基", "ji"}, {"天", "tian"}, {"空", "kong"},
            {"活", "huo"}, {"塞", "sai"}, {"粘", "zhan"}, {"性", "xing"}, {"普", "pu"}, {"通", "tong"}, {"激", "ji"}, {"未", "wei"},
            {"的", "de"}, {"一", "yi"}, {"二", "er"}, {"三", "san"}, {"四", "si"}, {"五", "wu"}, {"六", "liu"}, {"七", "qi"},
            {"八", "ba"}, {"九", "jiu"}, {"十", "shi"}, {"百", "bai"}, {"千", "qian"}, {"万", "wan"}, {"个", "ge"}, {"大", "da"},
            {"小", "xiao"}, {"高", "gao"}, {"低", "di"}, {"前", "qian"}, {"后", "hou"}, {"左", "zuo"}, {"右", "you"}, {"上", "shang"},
            {"新", "xin"}, {"旧", "jiu"}, {"古", "gu"}, {"老", "lao"}, {"主", "zhu"}, {"世", "shi"}, {"界", "jie"}, {"维", "wei"},
            {"度", "du"}
        };

        // Each character of the first string maps to the syllable; rows that repeat a character
        // put the same value again.
        for (String[] data : pinyinData) {
            for (char c : data[0].toCharArray()) {
                PINYIN_MAP.put(c, data[1]);
            }
        }
    }

    public static String getPinyin(char c) {
        // Unmapped characters, Latin letters and digits included, come back unchanged as
        // one-character strings, so they still take part in matching.
        return PINYIN_MAP.getOrDefault(c, String.valueOf(c));
    }

    public static String getFirstLetters(String text) {
        if (text == null || text.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        // Splitting on the empty string yields one string per char, so the empty check below is
        // only a guard; for example 木板 gives "mb".
        String[] words = text.split("");
        for (String word : words) {
            if (word.isEmpty()) continue;
            char c = word.charAt(0);
            String pinyin = getPinyin(c);
            if (!pinyin.isEmpty()) {
                sb.append(pinyin.charAt(0));
            }
        }
        return sb.toString();
    }

    public static String getFullPinyin(String text) {
        if (text == null || text.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        // Syllables are joined by single spaces with none before the first, so 木板 gives "mu ban".
        for (char c : text.toCharArray()) {
            String pinyin = getPinyin(c);
            if (sb.length() > 0) sb.append(" ");
            sb.append(pinyin);
        }
        return sb.toString();
    }

    public static boolean matches(String searchText, String targetText) {
        // A null or empty search matches everything; otherwise a null or empty target matches
        // nothing.
        if (searchText == null || searchText.isEmpty()) return true;
        if (targetText == null || targetText.isEmpty()) return false;

        // Only the search is trimmed; both sides are lowercased for the direct substring test.
        String lowerSearch = searchText.toLowerCase().trim();
        String lowerTarget = targetText.toLowerCase();

        if (lowerTarget.contains(lowerSearch)) {
            return true;
        }

        // Example: "mb" is not found in 木板 directly but matches its initials "mb".
        String firstLetters = getFirstLetters(targetText);
        if (firstLetters.contains(lowerSearch)) {
            return true;
        }

        // Removing the spaces lets a search such as "muban" match across syllable boundaries.
        String fullPinyin = getFullPinyin(targetText).replace(" ", "");
        if (fullPinyin.contains(lowerSearch)) {
            return true;
        }

        // The spaced form is also tried so a search typed with spaces, such as "mu ban", still
        // matches.
        String fullPinyinWithSpace = getFullPinyin(targetText);
        if (fullPinyinWithSpace.contains(lowerSearch)) {
            return true;
        }

        return false;
    }
}
