/*
 * Collects the host parts and path templates used to build request URLs: scheme-and-prefix
 * strings, a second-level part and a list of third-level suffixes. A static initializer turns
 * isTestModel on when a marker file exists on external storage. getSecondDomain and
 * getThirdDomains then return the test values instead. Path templates use %s slots for
 * String.format, while the js_ variants use numbered {n} slots.
 */
package com.elritia.fm.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class FmRequestDomain {

    public static final String firstCfgDomain = "http://cfg.";

    public static final String firstFullUrlDomain = "http://ins.";

    public static final String firstBlkDomain = "http://blk.";

    public static final String firstReqDomain = "http://req.";

    public static final String firstImpDomain = "http://imp.";

    public static final String firstClkDomain = "http://clk.";

    public static final String firstCusDomain = "http://cus.";

    public static final String secondDomain = "adsmogo.";

    public static final String secondTestDomain = "himogo.";
    /**
     * 是否测试模式
     */
    public static boolean isTestModel = false;

    static {
        try {
            // Checked once, when the class loads, so creating the marker file later has no effect
            // until the process restarts. isTestModel is public and non-final, so other code may
            // still change it afterwards.
            if (new File("/sdcard/Mogo/test.mogo").exists()) {
                isTestModel = true;
            } else {
                isTestModel = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getSecondDomain() {
        if (!isTestModel) {
            return secondDomain;
        } else {
            return secondTestDomain;
        }
    }

    /**
     * An anonymous subclass with an instance initializer fills the list when the class loads.
     * Because it is a public mutable list, changes made elsewhere affect every host choice.
     */
    public static final ArrayList thirdDomains = new ArrayList() {
        {
            add("com");
            add("org");
            add("mobi");
            add("net");
        }
    };
    /**
    * 在测试环境中只能使用com的第三级域名
    */
    public static ArrayList getThirdDomains() {
        if (!isTestModel) {
            return thirdDomains;
        } else {
            // In test mode a new one-element list is built on every call, so changes made to it
            // are not kept.
            return new ArrayList() {
                {
                    add("com");
                }
            };
        }
    }
        
    public static String getThirdDomain() {
        // The absolute value of nextInt modulo the list size gives the index, e.g. 7 % 4 = 3
        // selects net. In test mode the size is 1, so com is always chosen.
        return (String) getThirdDomains().get(Math.abs(new Random().nextInt()) % getThirdDomains().size());
    }


    public static final String fourthFullReqUrl = "/ins/req";

    /**
     * Ten slots: six path segments, then mac, imei and androidid, and a last slot appended right
     * after androidid with no separator of its own.
     */
    public static final String fifthFullUrl =
            "/%s/%s/%s/%s/%s/%s?mac=%s&imei=%s&androidid=%s%s";

    // 服务器端配置url
    public static String urlConfig = "/cf/%s/%s/%s/%s";

    // 统计url
    public static String urlStat =
            "/stat/329/%s/%s/%s/%s/%s?uuid=%s";
    /**
     * Same path as urlStat, but the fixed 329 segment becomes slot {0}, so it takes seven values
     * where urlStat takes six.
     */
    public static String js_urlStat =
            "/stat/{0}/{1}/{2}/{3}/{4}/{5}?uuid={6}";

    // 升级url
    public static String urlUpdate = "/avr/%s/%s/%s/%s/%s?ver=%s";

    // 拼接的中间部分
    public static final String fourthFullImpUrl = "/ins/imp";

    // 拼接的中间部分
    public static final String fourthFullClkUrl = "/ins/clk";

    // 拼接的中间部分
    public static final String fourthFullChncUrl = "/ins/chnc";

    /**
     * A query-only template taking seven values in the order appid, nid, type, uuid, adtype,
     * sdkver, country, with client fixed at 2.
     */
    public static final String fourthBlankDomain = "/blank.ashx?appid=%s&nid=%s&type=%s&uuid=%s&client=2&adtype=%s&sdkver=%s&country=%s";

    public static final String fourthExmetDomain = "/exmet.ashx?appid=%s&nid=%s&appver=%s&country=%s&type=%s&adtype=%s&download=%s&favorite=%s&uuid=%s";

    /**
     * Same parameters as fourthExmetDomain without uuid, so it takes eight values instead of nine.
     */
    public static final String fourthExrequestDomain = "/exrequest.ashx?appid=%s&nid=%s&appver=%s&country=%s&type=%s&adtype=%s&download=%s&favorite=%s";

    public static final String js_fifthFullUrl =
            "/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";

    // 广告请求url
    public static String urlCustom =
            "/ad/9/329/%s/%s/%s/%s/%s/%s/%s?uuid=%s";
    // 广告请求url(自定义传入广告的宽高)
    public static String urlCustom_defind =
            "/ad/9/329/%s/%s/%s/%s/%s/%s?uuid=%s";
    // 广告请求url(开屏添加传入广告的宽高)
    public static String urlCustom_splash =
            "/ad/9/329/%s/%s/%s/%s/%s/%s?uuid=%s&adps=%s&dr=%s";

    // 广告请求url
    public static String urlExchange =
            "/ad/45/329/%s/%s/%s/%s/%s/%s/%s/%s/%s?uuid=%s";
    /**
     * Splash variants add adps and dr after uuid, so they need two more values than the plain uuid
     * ending.
     */
    public static String urlExchange_splash =
            "/ad/45/329/%s/%s/%s/%s/%s/%s?uuid=%s&adps=%s&dr=%s";

    public static String urlMogo =
            "/ad/27/329/%s/%s/%s/%s/%s/%s/%s?uuid=%s";

    // 广告请求url
    public static String urlPremium =
            "/ad/48/329/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s?uuid=%s";
    public static String urlPremium_defind =
            "/ad/48/329/%s/%s/%s/%s/%s/%s/%s/%s/%s?uuid=%s";
    public static String urlPremium_splash =
            "/ad/48/329/%s/%s/%s/%s/%s/%s/%s/%s/%s?uuid=%s&adps=%s&dr=%s";

    // 广告请求url
    public static String urlRecommend =
            "/ad/54/329/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s?uuid=%s";
    public static String urlRecommend_splash =
            "/ad/54/329/%s/%s/%s/%s/%s/%s/%s?uuid=%s&adps=%s&dr=%s";


    // 流量统计url
    public static final String urlAudiance =
            "/Audiance.ashx?aid=%s&uid=%s&vr=%s&pn=%s&uv=%s&uc=%s&nt=%s&mn=%s&os=%s&dn=%s&si=%s%s&ra=%s&cn=%s&lc=%s&ll=%s&new=%s";

    public static String urlRecordData = "/batch.ashx";

    /**
     * After the two %s slots that complete the host, four numbered slots remain for a separate
     * {n}-style substitution.
     */
    public static final String js_s2sClickUrl =
            "http://api2.%s%s/clk/{0}/{1}/{2}/{3}";
    /**
     * No ? or & comes before uuid=, both here and in urlClick, so the value in the slot just
     * before it must carry its own separator.
     */
    public static String js_urlClick =
            "/clk/{0}/{1}/{2}/{3}/{4}/{5}/{6}/{7}{8}uuid={9}";
    // ADClickApi 点击接口地址(s2s使用)
    public static final String s2sClickUrl = "http://api2.%s%s/clk/%s/%s/%s/%s";
    // 点击接口地址
    public static String urlClick =
            "/clk/329/%s/%s/%s/%s/%s/%s/%s%suuid=%s";


    // 行为反馈接口地址
    public static String urlAction =
    "/act/329/%s/%s/%s/%s/%s/%s/%s?uuid=%s";

    // 服务器获取ip
    public static String urlGetIp = "/GetIP.ashx";

    // 发送安装列表
    public static String urlCheckApp = "/InstalledApp.ashx?uuid=%s&pn=%s&mac=%s";

    // 浏览器列表
    public static String urlBrowserList = "http://storage.adsmogo.com/sdk/browser/";

}
