/*
 * Holds the SDK's settings as public static, non-final fields with default values: host names, URL
 * pieces for three endpoints, preference file names and ad network defaults. The class itself
 * never reads or checks these values. Any code may reassign them at runtime, and because they are
 * static, every reader in the process then sees the last value written.
 */
package com.master.sdknew.helper;

/**
 * Cấu hình của SDK.
 */
public class AppConfig {

    // ── Thông tin ứng dụng / IDs ───────────────────────────────────────
    public static String primaryHost              = "primary.example";
    /**
     * A second host name kept beside primaryHost; this class sets no order of use between the two.
     */
    public static String fallbackHost             = "fallback.example";
    public static String gameCategory             = "game";
    public static boolean debugMode               = false;

    /**
     * Defaults to true; since it is static and non-final, one assignment changes it for every
     * reader.
     */
    public static boolean enabled                 = true;
    /**
     * Empty by default, so joining it to other text adds nothing until it is assigned.
     */
    public static String extraPath                = "";

    // ── Cấu hình URL ──────────────────────────────────────────────
    // URL được chia thành từng phần.
    public static String urlSchemeHead            = "ht";
    public static String urlSchemeTail            = "tp://";
    public static String urlPrefixExtra           = "";
    /**
     * Begins with a dot, so it joins onto whatever text comes before it; head followed by tail
     * reads ".sdkhost.example/".
     */
    public static String urlDomainHead            = ".sdk";
    public static String urlDomainTail            = "host.example/";
    /**
     * The same version string is repeated in statAppVersionPath and svaAppVersionPath, so a
     * version change must update all three.
     */
    public static String appVersionPath           = "sdknew-1.0.0";
    /**
     * Ends in "/?", so any text appended after it falls into the query string.
     */
    public static String urlQuerySeparator        = "/?";

    // ── Cấu hình URL Stats ─────────────────────────────────────────
    public static String statSchemeHead           = "ht";
    public static String statSchemeTail           = "tp://";
    /**
     * The stats group repeats the main URL fields and adds its own path; each group holds separate
     * copies, so editing one leaves the others unchanged.
     */
    public static String statPath                 = "stat";
    public static String statDomainHead           = ".sdk";
    public static String statDomainTail           = "host.example/";
    public static String statAppVersionPath       = "sdknew-1.0.0";
    public static String statQuerySeparator       = "/?";

    // ── Cấu hình URL SVA ───────────────────────────────────────────
    public static String svaSchemeHead            = "ht";
    public static String svaSchemeTail            = "tp://";
    /**
     * Path segment that sets the SVA group apart from the stats group, whose other defaults are
     * identical.
     */
    public static String svaPath                  = "sva";
    public static String svaDomainHead            = ".sdk";
    public static String svaDomainTail            = "host.example/";
    public static String svaAppVersionPath        = "sdknew-1.0.0";
    public static String svaQuerySeparator        = "/?";

    // ── SharedPreferences ───────────────────────────────────────────────
    public static String sdkPrefsName             = "sdknew.pref";
    /**
     * Each ad kind gets its own file name, so their values are stored apart from one another.
     */
    public static String servicePrefsFile         = "service_ads.pref";
    public static String startAdsPrefsFile        = "start_ads.pref";
    public static String endAdsPrefsFile          = "end_ads.pref";
    public static String bannerAdsPrefsFile       = "banner_ads.pref";
    public static String interstitialAdsPrefsFile = "inters_ads.pref";
    public static String notifPrefsFile           = "notif.pref";

    // ── Giá trị mặc định ───────────────────────────────────────────
    public static int adsInitState                = 2;
    public static int adsFormatType               = 1;
    public static String primaryAdNetwork         = "mobilecore";
    public static String primaryAppKey            = "YOUR_APP_KEY";
    public static String primaryAppId             = "YOUR_APP_ID";
    public static int primaryPriority             = 1;
    public static int primaryLimit                = 1;
    public static String secondaryAdNetwork       = "mobilecore";
    public static String secondaryAppKey          = "YOUR_APP_KEY";
    public static String secondaryAppId           = "YOUR_APP_ID";
    public static int secondaryPriority           = 1;
    public static int secondaryLimit              = 1;
    public static String admobPlacement           = "admob_gp";
    public static int adLoadState                 = 0;
    public static boolean autoReload              = true;
    public static String admobUnitId              = "YOUR_ADMOB_UNIT_ID";
    public static int retryLimit                  = 2;
    public static int loadPriority                = 1;
    /**
     * 43200 seconds is 12 hours (43200 / 3600).
     */
    public static int cacheExpirySeconds          = 43200;
    /**
     * 1200 seconds is 20 minutes (1200 / 60).
     */
    public static int retryIntervalSeconds        = 1200;

    /**
     * The third network set has the same default network name as the primary and secondary sets.
     */
    public static String tertiaryAdNetwork        = "mobilecore";
    public static String tertiaryAppKey           = "YOUR_APP_KEY";
    public static String tertiaryAppId            = "YOUR_APP_ID";

    public static String extraTag                 = "";
}
