/*
 * Decides whether a Wi-Fi SSID looks like a dash camera's. It lowercases the SSID and checks
 * whether any keyword from a fixed set, filled in a static initializer, appears in it as a
 * substring.
 */
package app.tima.wifi;

import java.util.HashSet;

public class DeviceBrandMatcher {
    /**
     * Public and mutable, so other code can change the set. Entries must be lowercase to match,
     * because only the SSID is lowercased.
     */
    public static HashSet<String> brandKeywords;

    static {
        brandKeywords = new HashSet<>();
        // 添加常见行车记录仪品牌和型号关键词
        brandKeywords.add("dvr");
        brandKeywords.add("mini");
        brandKeywords.add("papago");
        brandKeywords.add("mxsx");
        brandKeywords.add("mtsx");
        brandKeywords.add("teye");
        brandKeywords.add("wjc");
        brandKeywords.add("cardv");
        brandKeywords.add("wykj");
        brandKeywords.add("lld");
        brandKeywords.add("decai");
    }

    // 判断 SSID 是否包含品牌或型号关键词
    public static boolean containsBrandKeyword(String ssid) {
        if (ssid != null) {
            ssid = ssid.toLowerCase(); // 转换为小写，确保大小写不敏感
            // Substring match: "MyCarDVR_01" becomes "mycardvr_01", which contains "dvr" and
            // returns true. Short keywords such as "mini" match anywhere in the name. A null SSID
            // returns false.
            for (String keyword : brandKeywords) {
                if (ssid.contains(keyword)) {
                    return true; // 如果包含关键词，返回true
                }
            }
        }
        return false; // 没有找到关键词，返回false
    }
}
