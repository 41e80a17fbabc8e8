/*
 * Produces lists of colour strings, each a prefix joined to a code taken from one of several fixed
 * twelve-entry palettes. A ColorParam names the output key, how many colours are needed, which
 * palette to use and the prefix. getColors picks a start position from the count and takes that
 * many consecutive entries, wrapping around the palette once twelve or more are requested.
 * batchGetColors runs this for a list of parameters and collects the results by key.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;

/**
 * hcdm颜色帮助类
 */
public class HCDMColorHelper {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private HCDMColorHelper() {

    }

    /**
     * Every palette holds exactly twelve entries; getStartIndex relies on that length when it
     * chooses start positions.
     */
    private static final String[] RED = new String[]{"FFF0F1", "FFE2E5", "FFCCD1", "FFBBC2", "FF929D", "F57582", "E65E67",
            "D9333B",
            "B8292F", "800D00", "660A00", "520800"};
    private static final String[] ORANGE = new String[]{"FFF8EB", "FFF0D5", "FFE7BA", "FFD591", "FFBC5C", "FFA960", "F88D48",
            "DD7836",
            "AD4E00", "873800", "702F00", "5C2600"};
    private static final String[] YELLOW = new String[]{"FEFFE6", "FDFFCE", "FFFFB8", "FFF690", "FFE86B", "FBE139", "F4D40A",
            "D4B106",
            "AD8B00", "876800", "705600", "5C4700"};
    private static final String[] GREEN = new String[]{"EFFCE3", "E6FDD1", "D9F7BE", "B7EBBF", "95DE64", "73D13D", "52C41A",
            "389E0D",
            "237804", "135200", "237804", "135200"};
    private static final String[] CYAN = new String[]{"E8FFFB", "D3FFF8", "B5F5EC", "87E8DE", "45DAD1", "26C9C3", "0FB4B4",
            "06868A",
            "00646C", "00474F", "00373D", "002E33"};
    private static final String[] BLUE = new String[]{"F5FCFF", "E6F7FF", "BAE7FF", "91D5FF", "69C0FF", "40A9FF", "1890FF",
            "096DD9",
            "0050B3", "003A8C", "003073", "002559"};
    private static final String[] PURPLE = new String[]{"FAF5FF", "F8EFFF", "EFDBFF", "D3ADF7", "B889EA", "9F69E2", "8049C6",
            "531DAB",
            "391085", "22075E", "190545", "10032B"};

    private static final String[] RED_PURPLE = new String[]{"FCF2F6", "FCE2ED", "FFD6E7", "FFADD2", "F78ABF", "F273B5", "EC58A9",
            "C41D7F",
            "9E106B","780650", "610541", "520436"};

    private static final String[] ORANGE_RED = new String[]{"FFF2EB", "FFE4D6", "FFD2B9", "FFB186", "FF8F50", "FF762A", "F55C0B",
            "D94F03",
            "AD2102", "871400", "701100", "5C0E00"};

    private static final String[] ORANGE_YELLOW = new String[]{"FFFBE6", "FFF7CD", "FFF1B8", "FFE58F", "FFD666", "FFC53D", "FAAD14",
            "D48806",
            "AD6800", "874D00", "704000", "5C3400"};

    private static final String[] BLUE_PURPLE = new String[]{"F5F8FF", "F0F5FF", "D6E4FF", "ADC6FF", "8BA2FF", "6682F5", "4465EB",
            "1D39C4",
            "10239E", "061178", "050D5E", "040A45"};

    private static final String[] YELLOW_GREEN = new String[]{"F9FFDB", "F4FFB8", "EAFF8F", "D3F261", "BAE637", "A0D911", "7CB305",
            "5B8C00",
            "3F6600", "2B4500", "203300", "192900"};


    /**
     * 颜色
     */
    public enum Color {
        /**
         * Each constant ties an int code to one palette; getValues hands back that same array, not
         * a copy.
         */
        BLUE_PURPLE(1, HCDMColorHelper.BLUE_PURPLE),
        BLUE(2, HCDMColorHelper.BLUE),
        CYAN(3, HCDMColorHelper.CYAN);

        private int code;
        private String[] values;

        Color(int code, String[] values) {
            this.code = code;
            this.values = values;
        }

        public int getCode() {
            return code;
        }

        public String[] getValues() {
            return values;
        }
    }

    /**
     * 根据颜色个数获取起始下标
     */
    private static int getStartIndex(int num) {
        // The start index keeps start plus count within twelve: counts 1 to 8 start at 2 (last
        // index at most 9), counts 9 to 11 start at 1 (last index at most 11). Zero, negative
        // counts and counts of 12 or more start at 0.
        switch (num) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return 2;
            case 9:
            case 10:
            case 11:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * 获取颜色
     */
    public static List<String> getColors(ColorParam param) {
        if (null == param) {
            return null;
        }
        // A negative num makes the ArrayList constructor throw IllegalArgumentException; zero
        // yields an empty list.
        int num = param.getNum();
        List<String> list = new ArrayList<>(num);
        int startIndex = getStartIndex(num);
        int step = 1;
        // A null palette makes getValues throw a NullPointerException.
        Color color = param.getColor();
        String[] values = color.getValues();
        int length = values.length;
        // This branch handles 12 or more colours by wrapping with modulo; num 14 uses indexes 0 to
        // 11, then 0 and 1.
        if (startIndex == 0) {
            for (int i = startIndex; i < num; i++) {
                list.add(param.getPrefix() + values[i % length]);
            }
        } else {
            // Consecutive entries from the start index; num 3 uses indexes 2, 3 and 4, and num 10
            // uses indexes 1 to 10.
            for (int i = 0; i < num; i++) {
                list.add(param.getPrefix() + values[startIndex]);
                startIndex = startIndex + step;
            }
        }

        return list;
    }

    /**
     * A null or empty list gives null, not an empty map; if two parameters share a key, the later
     * one's colours overwrite the earlier.
     */
    public static Map<String, List<String>> batchGetColors(List<ColorParam> params) {
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }
        int size = params.size();
        Map<String, List<String>> map = new HashMap<>(size);
        for (ColorParam param : params) {
            String key = param.getKey();
            map.put(key, getColors(param));
        }
        return map;

    }

    /**
     * Holds the inputs for one colour request; fields are set once in the constructor and only
     * read afterwards.
     */
    public static class ColorParam {
        private String key;
        private Color color;
        private int num;
        private String prefix;

        public ColorParam(String key, int num, Color color, String prefix) {
            this.key = key;
            this.num = num;
            this.color = color;
            this.prefix = prefix;
        }

        public String getKey() {
            return key;
        }

        public int getNum() {
            return num;
        }

        public Color getColor() {
            return color;
        }

        public String getPrefix() {
            return prefix;
        }
    }
}
