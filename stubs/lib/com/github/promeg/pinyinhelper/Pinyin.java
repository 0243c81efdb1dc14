// Stand-in for TinyPinyin's com.github.promeg.pinyinhelper.Pinyin (library not served).
// Only a small table: the Chinese characters of the tracking event names and keys found in this
// app's code, each with one reading in upper case and without tones, as TinyPinyin returns it.
// Any other character, Chinese or not, is returned unchanged as a one-character string.
package com.github.promeg.pinyinhelper;

public final class Pinyin {
    // sorted by char value, one pinyin per char at the same index
    private static final String CHARS = "三下专业个中习买于交产享人付以价份优会例信修值充克免兑入全关册再减出击分列别到制刷功加包单南卡历原去参叉反发取台史合名后否含告员品善回团图在地址型多大失夸子字存学完官定实密小就屏属已平年广应座式弹强归录形径心忘态性总息情惠成我户所手扫折报择拼指按换授掉接推提搜播支收改放效数文方无时明星是有未本机果查标校格案款正步毕河注活流消清点热片物状现理用畅登的目直省看知码确示礼离科称程窗立竞第筛签算管类系索约级线练结统缓网置联色花荐蔽藏表要观视角解计订认记讲设证识词询详说课败质购费赛起超路身轮载输返进送选递通速量金钮链锁错键门闪闭问间除需面页预频题额馈验骤高";
    private static final String[] PINYINS = {
            "SAN", "XIA", "ZHUAN", "YE", "GE", "ZHONG", "XI", "MAI", "YU", "JIAO", "CHAN", "XIANG",
            "REN", "FU", "YI", "JIA", "FEN", "YOU", "HUI", "LI", "XIN", "XIU", "ZHI", "CHONG",
            "KE", "MIAN", "DUI", "RU", "QUAN", "GUAN", "CE", "ZAI", "JIAN", "CHU", "JI", "FEN",
            "LIE", "BIE", "DAO", "ZHI", "SHUA", "GONG", "JIA", "BAO", "DAN", "NAN", "KA", "LI",
            "YUAN", "QU", "CAN", "CHA", "FAN", "FA", "QU", "TAI", "SHI", "HE", "MING", "HOU",
            "FOU", "HAN", "GAO", "YUAN", "PIN", "SHAN", "HUI", "TUAN", "TU", "ZAI", "DI", "ZHI",
            "XING", "DUO", "DA", "SHI", "KUA", "ZI", "ZI", "CUN", "XUE", "WAN", "GUAN", "DING",
            "SHI", "MI", "XIAO", "JIU", "PING", "SHU", "YI", "PING", "NIAN", "GUANG", "YING", "ZUO",
            "SHI", "TAN", "QIANG", "GUI", "LU", "XING", "JING", "XIN", "WANG", "TAI", "XING", "ZONG",
            "XI", "QING", "HUI", "CHENG", "WO", "HU", "SUO", "SHOU", "SAO", "ZHE", "BAO", "ZE",
            "PIN", "ZHI", "AN", "HUAN", "SHOU", "DIAO", "JIE", "TUI", "TI", "SOU", "BO", "ZHI",
            "SHOU", "GAI", "FANG", "XIAO", "SHU", "WEN", "FANG", "WU", "SHI", "MING", "XING", "SHI",
            "YOU", "WEI", "BEN", "JI", "GUO", "CHA", "BIAO", "XIAO", "GE", "AN", "KUAN", "ZHENG",
            "BU", "BI", "HE", "ZHU", "HUO", "LIU", "XIAO", "QING", "DIAN", "RE", "PIAN", "WU",
            "ZHUANG", "XIAN", "LI", "YONG", "CHANG", "DENG", "DE", "MU", "ZHI", "SHENG", "KAN", "ZHI",
            "MA", "QUE", "SHI", "LI", "LI", "KE", "CHENG", "CHENG", "CHUANG", "LI", "JING", "DI",
            "SHAI", "QIAN", "SUAN", "GUAN", "LEI", "XI", "SUO", "YUE", "JI", "XIAN", "LIAN", "JIE",
            "TONG", "HUAN", "WANG", "ZHI", "LIAN", "SE", "HUA", "JIAN", "BI", "CANG", "BIAO", "YAO",
            "GUAN", "SHI", "JIAO", "JIE", "JI", "DING", "REN", "JI", "JIANG", "SHE", "ZHENG", "SHI",
            "CI", "XUN", "XIANG", "SHUO", "KE", "BAI", "ZHI", "GOU", "FEI", "SAI", "QI", "CHAO",
            "LU", "SHEN", "LUN", "ZAI", "SHU", "FAN", "JIN", "SONG", "XUAN", "DI", "TONG", "SU",
            "LIANG", "JIN", "NIU", "LIAN", "SUO", "CUO", "JIAN", "MEN", "SHAN", "BI", "WEN", "JIAN",
            "CHU", "XU", "MIAN", "YE", "YU", "PIN", "TI", "E", "KUI", "YAN", "ZHOU", "GAO",
    };

    public static String toPinyin(char c) {
        int index = CHARS.indexOf(c);
        return index >= 0 ? PINYINS[index] : String.valueOf(c);
    }
}
