/*
 * Turns an integer language flag into a table of region settings and user-facing legal texts.
 * getParemeter switches on the flag and calls one private builder per region. Each builder fills a
 * new HashMap with the same fifteen string keys: site path codes, a locale tag, a time zone
 * offset, a repair server code, social and video links, HTML agreement fragments, a store link and
 * two chat routing codes. The public helpers read MyGlobalVars.language, pass it to getParemeter
 * and pull one key from the fresh map. Nothing is cached, so every lookup rebuilds a whole map and
 * writes debug log lines.
 */
package com.teltario.ia.asusapp;

import android.util.Log;

import java.util.HashMap;

public class GetCountryParameter {

    /**
     * Log tag used by every Log.d call in the class, so the entry and return traces of all
     * builders can be filtered together under one tag.
     */
    private final String TAG = "myacme";
    /**
     * Prefix placed before each log message. Joined with a builder name it gives traces such as
     * "<GetCountryParameter><TW><in>" and later "<GetCountryParameter><TW><return>", which show
     * which builder a lookup reached.
     */
    private final String classname = "<GetCountryParameter>";

    /**
     * Created eagerly when the class is initialized, so getInstance needs no lazy check or
     * locking. The only instance fields are final strings, so sharing this object across threads
     * exposes no mutable data.
     */
    private static final GetCountryParameter INSTANCE = new GetCountryParameter();

    /** A shared instance; the class keeps no state, so every caller may use the same one. */
    public static GetCountryParameter getInstance() {
        return INSTANCE;
    }

    /** The site path of the region of the chosen language (MyGlobalVars.language), e.g. "tw". */
    public String getRegionPath() {
        // The result is never null. getParemeter has a default branch, and every builder puts
        // langTWO. Flag 0 gives "tw" and flag 25 gives "ca-en". An unmatched flag such as 23 or -1
        // gives "global". Each call builds a full map only to read this one key.
        return getParemeter(MyGlobalVars.language).get("langTWO");
    }

    /** The support web page of that region. */
    public String getUrl() {
        // The region path goes between the site root and "/support/". Flag 7 gives a URL ending in
        // "/uk/support/", and the fallback branch gives one ending in "/global/support/". The
        // scheme is plain http for every region, because only the path segment varies.
        return "http://www.acme.example/" + getRegionPath() + "/support/";
    }

    /** The region's terms and privacy agreement (HTML with links). */
    public String getText() {
        // Every builder sets getUserAndPrivacyTerm, so this is never null. For flag 34 (NL) the
        // value is one plain sentence with no anchor. For every other flag it is an HTML fragment
        // with two links, with unquoted href and style attributes.
        return getParemeter(MyGlobalVars.language).get("getUserAndPrivacyTerm");
    }

    /**
     * Alias of getText that returns the same agreement fragment for the current
     * MyGlobalVars.language. Changing either method changes what both kinds of caller see, because
     * this one delegates and adds nothing.
     */
    public String getAgreementText() {
        return getText();
    }

    /**
     * Selects the builder for countryFlag and returns the map it makes. The caller owns the
     * result, because each call allocates a new HashMap and no reference is kept here. Flags 0
     * through 22 and 24 through 47 each have a case. Every other int, including 23, negatives and
     * values above 47, ends in GLOBAL(). For example, countryFlag 13 runs JP(), and get("langTWO")
     * on the result is "jp".
     */
    public HashMap<String, String> getParemeter(int countryFlag){
        // Only entry is logged here. The chosen builder logs its own entry and return, so one
        // lookup leaves three debug lines, and a lookup that reaches GLOBAL shows "<GLOBAL>" in
        // the middle line.
        Log.d(TAG, classname + "<getParemeter><in>");
        HashMap<String, String> Country;
        // Each case assigns Country and then breaks, so no case falls through into the next
        // builder. The flag numbers are the only link between a caller's choice and these
        // builders. Renumbering a case silently changes which texts and codes existing callers
        // receive.
        switch (countryFlag) {
            // Flags 0 to 6 select TW, CN, ID, MY, TH, VN and SG in that order. Flag 0 also
            // supplies the "tw" path that the getRegionPath Javadoc uses as its example.
            case 0:
                Country = TW();
                break;
            case 1:
                Country = CN();
                break;
            case 2:
                Country = ID();
                break;
            case 3:
                Country = MY();
                break;
            case 4:
                Country = TH();
                break;
            case 5:
                Country = VN();
                break;
            case 6:
                Country = SG();
                break;
            // Flag 7 runs UK(), whose langTWO "uk" is the segment getUrl inserts. FR, PT and ES
            // reuse that same /uk/ segment in their aboutASUS links, but not in their langTWO.
            case 7:
                Country = UK();
                break;
            case 8:
                Country = AU();
                break;
            case 9:
                Country = IN();
                break;
            case 10:
                Country = RU();
                break;
            case 11:
                Country = TR();
                break;
            case 12:
                Country = BR();
                break;
            // Flag 13 selects JP(). Traced end to end: getRegionPath returns "jp", and getUrl then
            // ends in "/jp/support/".
            case 13:
                Country = JP();
                break;
            case 14:
                Country = DE();
                break;
            case 15:
                Country = IT();
                break;
            case 16:
                Country = FR();
                break;
            case 17:
                Country = PT();
                break;
            case 18:
                Country = ES();
                break;
            case 19:
                Country = KR();
                break;
            case 20:
                Country = PH();
                break;
            case 21:
                Country = HK();
                break;
            case 22:
                Country = NZ();
                break;
            // The numbering has no case 23. It jumps from 22 (NZ) to 24 (UA), so a flag of 23
            // reaches the default branch and receives the GLOBAL() map with langTWO "global".
            case 24:
                Country = UA();
                break;
            // Flags 25 and 26 build maps that share timeZone "GMT-05:00", repairServer "AAM" and
            // fb_id, but differ in langTWO ("ca-en" against "ca-fr"), langFour and the register
            // text language.
            case 25:
                Country = CA_EN();
                break;
            case 26:
                Country = CA_FR();
                break;

            case 27:
                Country = GR();
                break;
            case 28:
                Country = IE();
                break;
            case 29:
                Country = PL();
                break;
            case 30:
                Country = US();
                break;
            // Flags 31 to 33 form a trio that shares fb_url, fb_id, offset and repair code. Only
            // langTWO, langFour and the localized texts differ between CH_DE, CH_FR and CH_IT.
            case 31:
                Country = CH_DE();
                break;
            case 32:
                Country = CH_FR();
                break;
            case 33:
                Country = CH_IT();
                break;
            case 34:
                Country = NL();
                break;
            case 35:
                Country = NO();
                break;
            case 36:
                Country = DK();
                break;
            case 37:
                Country = HU();
                break;
            case 38:
                Country = FI();
                break;
            case 39:
                Country = SE();
                break;
            // Flags 40 to 43 form two pairs with an English and an Arabic variant each. The AE
            // pair uses offset "GMT+4:00" and the SA pair "GMT+3:00". All four share fb_url and
            // fb_id.
            case 40:
                Country = AE_EN();
                break;
            case 41:
                Country = AE_AR();
                break;
            case 42:
                Country = SA_EN();
                break;
            case 43:
                Country = SA_AR();
                break;
            // Flags 44 and 45 give the Dutch and French Belgian variants. They share fb_url,
            // fb_id, offset and repair code, and each has its own eshop path ("nl-BE" and
            // "fr-BE").
            case 44:
                Country = BE_NL();
                break;
            case 45:
                Country = BE_FR();
                break;
            case 46:
                Country = CZ();
                break;
            case 47:
                Country = SK();
                break;
            // Catches every flag without a case, so Country is always assigned before the return.
            // Callers can therefore read keys without first checking the map for null.
            default:
                Country = GLOBAL();
                break;
        }
        return Country;
    }

    /**
     * Builds the map for flag 0, in the pattern every builder follows: log entry, create a fresh
     * HashMap, put the fifteen keys, log return and hand the map back. Keys inside the region
     * markers hold codes and links. The keys after them hold HTML or plain text meant for display,
     * plus the about, store and chat values.
     */
    private HashMap<String, String> TW(){
        Log.d(TAG, classname + "<TW><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "tw");
        // ASUSMessage repeats the langTWO value here and in every other builder. The two keys stay
        // equal across all regions, so changing one without the other breaks that pairing.
        country.put("ASUSMessage", "tw");
        // langFour is a language-region tag. TW writes it in lower case ("zh-tw"), while several
        // later builders capitalize the region part (UA writes "ru-RU", NL writes "nl-NL"), so any
        // comparison on this key has to ignore case.
        country.put("langFour", "zh-tw");
        // The offset is stored as text in the form "GMT+HH:MM". Nothing in this class converts it
        // to a java.util.TimeZone or checks it. Builders for flags 0 to 26 and GLOBAL use
        // two-digit hours, and those for flags 27 to 47 use one-digit hours.
        country.put("timeZone", "GMT+08:00");
        // repairServer holds a short code that this class only stores. TW shares "AAS" with ID,
        // MY, TH, VN, SG, IN, JP, KR, PH and HK. Changing it here affects only flag 0.
        country.put("repairServer", "AAS");
        // fb_url and fb_id travel as a pair per region. CN keeps this same fb_id even though its
        // fb_url points at a weibo.com page, so the two values need not name the same page.
        country.put("fb_url", "https://www.facebook.com/acmeclub.tw");
        country.put("fb_id", "177612180793");
        // The youtube value is a gdata uploads feed URL ending in "?" with no parameters yet, so
        // any query a reader adds goes directly after it. CN instead stores an empty string.
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/ACMETWN/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","我已閱讀並同意<a href=http://www.acme.example/tw/Terms_of_Use_Notice_Privacy_Policy/Official_Site style=text-decoration:none;color:#15a8ff>艾克米服務條款</a>和<a href=http://www.acme.example/tw/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>隱私權政策</a>");
        // The registration fragment has four links: two to site terms pages and two to a web
        // storage service's eula and privacy pages. Items are separated by the ideographic comma
        // "、", which most builders keep even in Latin-script text.
        country.put("getRegisterUserTerm", "我已閱讀並同意艾克米<a href=http://www.acme.example/tw/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>使用條款</a>、艾克米<a href=http://www.acme.example/tw/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>隱私權政策</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>使用條款</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>隱私權政策</a>。");
        // getReceive is plain text without markup, unlike the two term keys. It reads as a consent
        // line for receiving news and update messages.
        country.put("getReceive", "我願意收到艾克米相關新聞、軟體升級、產品及服務更新之訊息或行銷廣告。");
        // aboutASUS is a full link whose last path segment differs per region. Only its region
        // segment follows langTWO, so it cannot be rebuilt from the other keys.
        country.put("aboutASUS", "http://www.acme.example/tw/About_ACME/Origin_of_the_Name_ACME");
        // Store holds a full link for TW. In many other builders it is the empty string, and get
        // returns "" there rather than null, because the key is always put.
        country.put("Store", "http://store.acme.example/tw");
        // For TW both chat codes are "TW". In most other builders ChatServer is a shared group
        // code and ChatTenant the region's own code, and for about half the regions both are
        // empty.
        country.put("ChatServer","TW");
        country.put("ChatTenant","TW");
        // Logged just before returning, so a log with an entry line but no return line would show
        // an exception while the map was being filled.
        Log.d(TAG, classname + "<TW><return>");
        return country;
    }

    /**
     * Builds the flag 1 map. It is the only builder that uses "ACN" as repair code, points fb_url
     * at a weibo.com page and leaves youtube empty. Its agreement links use a separate site host
     * rather than the path-segment scheme the other regions use.
     */
    private HashMap<String, String> CN(){
        Log.d(TAG, classname + "<CN><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "cn");
        country.put("ASUSMessage", "cn");
        country.put("langFour", "zh-cn");
        country.put("timeZone", "GMT+08:00");
        country.put("repairServer", "ACN");
        country.put("fb_url", "http://weibo.com/acme");
        country.put("fb_id", "177612180793");
        // An empty string, not null. get("youtube") therefore yields "" for CN, and a reader that
        // only checks for null will still receive an unusable value.
        country.put("youtube","");
        //endregion
        country.put("getUserAndPrivacyTerm","我已阅读并同意<a href=http://www.acme-cn.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site style=text-decoration:none;color:#15a8ff>艾克米服务条款</a>及<a href=http://www.acme-cn.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>艾克米客户隐私条款</a>");
        // Simplified Chinese registration text. Unlike TW's it wraps each link title in corner
        // brackets and ends without a full stop, and its first two links use the same separate
        // host as the agreement fragment.
        country.put("getRegisterUserTerm", "我已阅读并同意艾克米<a href=http://www.acme-cn.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>「使用条款」</a>、艾克米<a href=http://www.acme-cn.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>「隐私权政策」</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>「使用条款」</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>「隐私权政策」</a>");
        country.put("getReceive", "我愿意收到艾克米相关新闻，软件升级，产品及服务更新之讯息或行销广告。");
        country.put("aboutASUS", "http://www.acme-cn.example/About_ACME/Origin_of_the_Name_ACME");
        // Store is empty here. Because the key is still put, the map keeps its fifteen entries,
        // and callers see "" rather than a missing key.
        country.put("Store", "");
        // CN uses "CN" for both chat codes. HK reuses ChatServer "CN" with its own tenant "HK".
        country.put("ChatServer","CN");
        country.put("ChatTenant","CN");
        Log.d(TAG, classname + "<CN><return>");
        return country;
    }

    /**
     * Builds the flag 2 map with offset "GMT+07:00", the same as TH and VN. Its site links carry
     * the "/id/" segment, and its register text is Indonesian at the start with English link
     * titles inside.
     */
    private HashMap<String, String> ID(){
        Log.d(TAG, classname + "<ID><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "id");
        country.put("ASUSMessage", "id");
        country.put("langFour", "id-id");
        country.put("timeZone", "GMT+07:00");
        // Shares "AAS" with the TW group. The code is copied into each builder rather than taken
        // from a shared constant, so a change has to be made in every builder that uses it.
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/ACMEIndonesiaID");
        country.put("fb_id", "213556817323");
        // The youtube uploads feed here is the generic one that ID shares with MY, TH, VN, KR, PH,
        // NZ, GLOBAL, the CH trio, NL, the Nordic builders and the Gulf builders. Only regions
        // with their own channel differ.
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Saya telah membaca dan setuju dengan <a href=http://www.acme.example/id/Terms_of_Use_Notice_Privacy_Policy/Official_Site style=text-decoration:none;color:#15a8ff>Ketentuan</a> Perbaikan dan <a href=http://www.acme.example/id/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Kebijakan Privasi</a> Pelanggan ACME.");
        // Split across several string literals joined with +. Because all parts are constants, the
        // compiler folds them into one string, so the split has no run-time cost and only aids
        // reading.
        country.put("getRegisterUserTerm", "Saya setuju pada setiap ketentuan ACME"
                + "<a href=http://www.acme.example/id/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、"
                + "ACME<a href=http://www.acme.example/id/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy” </a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Privacy Policy” </a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy” </a>");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/id/About_ACME/asal_usul_nama_acme");
        country.put("Store", "http://store.acme.example/id");
        // ChatServer "APAC" groups ID with MY, TH, VN, SG, AU, IN, JP, KR, PH and NZ. ChatTenant
        // is what tells these regions apart.
        country.put("ChatServer","APAC");
        country.put("ChatTenant","ID");
        Log.d(TAG, classname + "<ID><return>");
        return country;
    }

    /**
     * Builds the flag 3 map with langFour "ms-my". Its agreement fragment is English with "/my/"
     * paths, while its register links leave out any region segment and point at the site-root
     * terms paths shared with SG, UK, AU, IN, PH, NZ and GLOBAL.
     */
    private HashMap<String, String> MY(){
        Log.d(TAG, classname + "<MY><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "my");
        country.put("ASUSMessage", "my");
        country.put("langFour", "ms-my");
        country.put("timeZone", "GMT+08:00");
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/acmemalaysia");
        country.put("fb_id", "284216439115");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the <a href=http://www.acme.example/my/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>ACME Terms of Service</a> and <a href=http://www.acme.example/my/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME Customer Privacy Policy</a>");
        // The closing parenthesis sits on its own line, but the value is still one constant string
        // made of the five literal pieces, with the same four links as GLOBAL's register text.
        country.put("getRegisterUserTerm", "I agree to the ACME"
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、"
                +" ACME<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>"
        );
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/my/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "http://store.acme.example/my");
        country.put("ChatServer","APAC");
        country.put("ChatTenant","MY");
        Log.d(TAG, classname + "<MY><return>");
        return country;
    }

    /**
     * Builds the flag 4 map with Thai texts and links under "/th/". Store is empty. ChatServer
     * "APAC" and ChatTenant "TH" place it in the same chat group as ID and VN.
     */
    private HashMap<String, String> TH(){
        Log.d(TAG, classname + "<TH><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "th");
        country.put("ASUSMessage", "th");
        country.put("langFour", "th-th");
        country.put("timeZone", "GMT+07:00");
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/ACMETHAILAND");
        country.put("fb_id", "105289882839118");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","ฉันได้อ่านและเห็นด้วยกับ<a href=http://www.acme.example/th/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>ข้อตกลงและเงื่อนไขการให้บริการของ</a>แอคมีและ<a href=http://www.acme.example/th/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>นโยบายความเป็นส่วนตัว</a>ของลูกค้าส่ง");
        country.put("getRegisterUserTerm", "ข้าพเจ้ายอมรับ <a href=http://www.acme.example/th/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“ข้อตกลงการใช้งานเว็บไซต์” </a>\u3001 แอคมี<a href=http://www.acme.example/th/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“นโยบายความเป็นส่วนตัว” </a>\u3001 แอคมี เว็บสตอเรจ<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“ข้อตกลงการใช้งานเว็บไซต์”</a>\u3001แอคมี เว็บสตอเรจ<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“นโยบายความเป็นส่วนตัว”</a>.");
        country.put("getReceive", "อัพเดทข้อมูล่าวสาร การอัพเดทซอฟร์แวร์ ผลิตภัณฒ์ใหม่ๆ และข้อมูลการให้บริการจากทางแอคมีให้กับฉันตลอดเวลา");
        country.put("aboutASUS", "http://www.acme.example/th/About_ACME/Origin_of_the_Name");
        country.put("Store", "");
        country.put("ChatServer","APAC");
        country.put("ChatTenant","TH");
        Log.d(TAG, classname + "<TH><return>");
        return country;
    }

    /**
     * Builds the flag 5 map with Vietnamese texts and the "vi-vn" tag. It uses the same repair
     * code and generic youtube feed as ID, and an empty Store.
     */
    private HashMap<String, String> VN(){
        Log.d(TAG, classname + "<VN><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "vn");
        country.put("ASUSMessage", "vn");
        country.put("langFour", "vi-vn");
        country.put("timeZone", "GMT+07:00");
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/acme.vn");
        country.put("fb_id", "153302874716612");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Tôi đã đọc và đồng ý với<a href=http://www.acme.example/vn/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>các điều khoản của ACME về dịch vụ</a> và <a href=http://www.acme.example/vn/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>quy định của ACME về sự riêng tư của khách hàng</a>");
        // Eight literal pieces with leading and trailing spaces inside some anchors. The spaces
        // become part of the link text, because the concatenation keeps them exactly as written.
        country.put("getRegisterUserTerm", "Tôi đồng ý với các"
                + "<a href=http://www.acme.example/vn/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff> “điều khoản và điều kiện” "
                + "</a>của ACME、<a href=http://www.acme.example/vn/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>"
                + " “Chính sách bảo mật”</a>của ACME、<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>"
                + "“Điều khoản và điều kiện sử dụng”"
                + " </a>"
                + " lưu trữ trực tuyến của ACME、<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff> “Chính sách bảo mật”</a>"
                + " của ACME.");
        country.put("getReceive", "Cập nhật toàn bộ tin tức, phần mềm mới hoặc cập nhật phần mềm, và các sản phẩm mới nhất và các thông tin dịch vụ của ACME qua eDM.");
        country.put("aboutASUS", "http://www.acme.example/vn/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "");
        country.put("ChatServer","APAC");
        country.put("ChatTenant","VN");
        Log.d(TAG, classname + "<VN><return>");
        return country;
    }

    /**
     * Builds the flag 6 map. langFour is "en-us" even though langTWO is "sg", which shows that the
     * language tag and the region path vary independently. A caller needing one cannot derive it
     * from the other.
     */
    private HashMap<String, String> SG(){
        Log.d(TAG, classname + "<SG><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "sg");
        country.put("ASUSMessage", "sg");
        country.put("langFour", "en-us");
        country.put("timeZone", "GMT+08:00");
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/acme.sg");
        country.put("fb_id", "103663889667628");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/sgacme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the <a href=http://www.acme.example/sg/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>ACME Terms of Service</a> and <a href=http://www.acme.example/sg/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME Customer Privacy Policy</a>");
        // Same four-link English text as UK, AU and IN, including the site-root paths without a
        // region segment. Only the spacing after the first separator differs from MY's version.
        country.put("getRegisterUserTerm", "I agree to the ACME"
                + "<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、 "
                + "ACME<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/sg/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "http://store.acme.example/sg");
        country.put("ChatServer","APAC");
        country.put("ChatTenant","SG");
        Log.d(TAG, classname + "<SG><return>");
        return country;
    }

    /**
     * Builds the flag 7 map. It is the first builder using repair code "AEU" and ChatServer
     * "EMEA", and its offset is "GMT+01:00".
     */
    private HashMap<String, String> UK(){
        Log.d(TAG, classname + "<UK><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "uk");
        country.put("ASUSMessage", "uk");
        country.put("langFour", "en-us");
        country.put("timeZone", "GMT+01:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "http://www.facebook.com/acmeuk");
        country.put("fb_id", "199786017676");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/Acmeuk/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the <a href=http://www.acme.example/uk/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>ACME Terms of Service</a> and <a href=http://www.acme.example/uk/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME Customer Privacy Policy</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME"
                + "<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、 "
                + "ACME<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/uk/About_ACME/Origin_of_the_Name_ACME");
        // This store link uses an eshop host with a language-region path ("en-GB"). The later EMEA
        // builders that have a store follow the same pattern with their own tags.
        country.put("Store", "http://eshop.acme.example/en-GB");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","UK");
        Log.d(TAG, classname + "<UK><return>");
        return country;
    }

    /**
     * Builds the flag 8 map with offset "GMT+10:00" and repair code "AAU", a code it shares only
     * with NZ and the GLOBAL fallback. Its store link uses yet another shop host.
     */
    private HashMap<String, String> AU(){
        Log.d(TAG, classname + "<AU><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "au");
        country.put("ASUSMessage", "au");
        country.put("langFour", "en-us");
        country.put("timeZone", "GMT+10:00");
        country.put("repairServer", "AAU");
        country.put("fb_url", "https://www.facebook.com/acmeaustralia");
        country.put("fb_id", "185208368179339");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/AcmeGamingAustralia/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the <a href=http://www.acme.example/au/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>ACME Terms of Service</a> and <a href=http://www.acme.example/au/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME Customer Privacy Policy</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME"
                + "<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、 "
                + "ACME<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/au/About_ACME/Origin_of_the_Name_ACME");
        // Store is non-empty here, while NZ, which shares AU's repair code, has an empty Store.
        // The two maps differ in this key even though their codes match.
        country.put("Store", "http://shop.acme.example/au");
        country.put("ChatServer", "APAC");
        country.put("ChatTenant", "AU");
        Log.d(TAG, classname + "<AU><return>");
        return country;
    }

    /**
     * Builds the flag 9 map with langFour "en-us", English texts and an empty Store. It sits in
     * the APAC chat group with tenant "IN".
     */
    private HashMap<String, String> IN(){
        Log.d(TAG, classname + "<IN><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "in");
        country.put("ASUSMessage", "in");
        country.put("langFour", "en-us");
        // "GMT+05:30" is the only offset in the table with non-zero minutes. Any parser of this
        // key must handle the minutes field, not just the hour.
        country.put("timeZone", "GMT+05:30");
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/AcmeIndia");
        country.put("fb_id", "169646083069631");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/ACMENewsIndia/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the <a href=http://www.acme.example/in/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>ACME Terms of Service</a> and <a href=http://www.acme.example/in/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME Customer Privacy Policy</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME"
                + "<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、 "
                + "ACME<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/in/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "");
        country.put("ChatServer", "APAC");
        country.put("ChatTenant", "IN");
        Log.d(TAG, classname + "<IN><return>");
        return country;
    }

    /**
     * Builds the flag 10 map with Russian texts, repair code "AEU" and the EMEA chat group. Its
     * offset "GMT+04:00" is stored as written, and nothing here adjusts it.
     */
    private HashMap<String, String> RU(){
        Log.d(TAG, classname + "<RU><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ru");
        country.put("ASUSMessage", "ru");
        country.put("langFour", "ru-ru");
        country.put("timeZone", "GMT+04:00");
        country.put("repairServer", "AEU");
        // This fb_url carries a query string ("?ref=stream"), so a caller that appends its own
        // query to fb_url would produce a URL with two "?" characters.
        country.put("fb_url", "https://www.facebook.com/acme.ru?ref=stream");
        country.put("fb_id", "240018859418309");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/acmeru/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Я прочитал и согласился с <a href=http://www.acme.example/ru/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>условиями обслуживания клиентов</a> и <a href=http://www.acme.example/ru/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>политикой конфиденциальности </a> компании ACME.");
        // The register text mixes an https link for the first item with http for the second. The
        // web storage links are https as in every builder.
        country.put("getRegisterUserTerm", "Я согласен с"
                + "<a href=https://www.acme.example/ru/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Правовой информацией”</a>, "
                + "<a href=http://www.acme.example/ru/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Политикой конфиденциальности” </a> компании ACME, а также с"
                + "<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Условиями использования”</a> и "
                + "<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Политикой конфиденциальности”</a> ACME WebStorage.");
        country.put("getReceive", "Я хочу получать новости компании, обновленную информацию об электронном соглашении, обновлениях программного обеспечения, новых продуктах, а также сервисную информацию.");
        country.put("aboutASUS", "http://www.acme.example/ru/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "http://eshop.acme.example/ru-RU");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","RU");
        Log.d(TAG, classname + "<RU><return>");
        return country;
    }

    /**
     * Builds the flag 11 map with Turkish texts, offset "GMT+03:00", repair code "AEU", empty
     * Store and EMEA chat with tenant "TR".
     */
    private HashMap<String, String> TR(){
        Log.d(TAG, classname + "<TR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "tr");
        country.put("ASUSMessage", "tr");
        country.put("langFour", "tr-tr");
        country.put("timeZone", "GMT+03:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acmetr");
        country.put("fb_id", "112339052154499");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/acmeturkey/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","ACME'un <a href=http://www.acme.example/tr/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Hizmet</a> ve Müşteri <a href=http://www.acme.example/tr/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>Gizlilik Politikasını</a> Gizlilik Politikasını");
        // The Turkish sentence places the verb after the last link, so the closing "'nı kabul
        // ediyorum." follows the final anchor, and the list reads before the statement of
        // agreement.
        country.put("getRegisterUserTerm", "ACME "
                + "<a href=http://www.acme.example/tr/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Kullanım Koşulları Bildirimi” </a>"
                + "、 ACME"
                + "<a href=http://www.acme.example/tr/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff> “Gizlilik Politikası” </a>、ACME WebStorage"
                + "<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff> “Kullanım Koşulları Bildirimi” </a>、ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff> “Gizlilik Politikası”</a>'nı kabul ediyorum.");
        country.put("getReceive", "Beni eDM'lerle ACME haberleri, yazılım güncellemeleri ve en yeni ürün ve hizmet bilgilerinden haberdar et.");
        country.put("aboutASUS", "http://www.acme.example/tr/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","TR");
        Log.d(TAG, classname + "<TR><return>");
        return country;
    }

    /**
     * Builds the flag 12 map. It has offset "GMT-03:00", the first negative one in the table, and
     * repair code "AAM", which it shares with CA_EN, CA_FR and US.
     */
    private HashMap<String, String> BR(){
        Log.d(TAG, classname + "<BR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "br");
        country.put("ASUSMessage", "br");
        // langFour is "pt-pt" here, the same tag PT uses, so two regions share one language tag
        // while their langTWO values ("br" and "pt") differ.
        country.put("langFour", "pt-pt");
        country.put("timeZone", "GMT-03:00");
        country.put("repairServer", "AAM");
        country.put("fb_url","https://www.facebook.com/acmebr");
        country.put("fb_id", "538966152821155");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/tvacme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>ACME Terms of Service</a> and <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME Customer Privacy Policy</a>");
        // The register text is Portuguese with "/br/" links, while this builder's agreement
        // fragment is English and uses the site-root paths, so the two term keys differ in
        // language.
        country.put("getRegisterUserTerm", "Eu concordo com os <a href=http://www.acme.example/br/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Termos de Utilização” ACME </a>、 ACME<a href=http://www.acme.example/br/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Política de Privacidade” </a>、ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Termos de Utilização” </a>、ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Política de Privacidade”</a>.");
        country.put("getReceive", "Aceito receber e-mails da ACME com novidades e updates de softwares.");
        country.put("aboutASUS", "http://www.acme.example/br/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "http://loja.acme-br.example");
        // Both chat codes are empty for BR, and no other chat key hints at a group. get returns ""
        // for them, not null.
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<BR><return>");
        return country;
    }


    /**
     * Builds the flag 13 map with Japanese texts, offset "GMT+09:00" (shared with KR), repair code
     * "AAS" and APAC chat with tenant "JP".
     */
    private HashMap<String, String> JP(){
        Log.d(TAG, classname + "<JP><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "jp");
        country.put("ASUSMessage", "jp");
        country.put("langFour", "ja-jp");
        country.put("timeZone", "GMT+09:00");
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/acme.jp");
        country.put("fb_id", "115800991838559");
        country.put("youtube", "https://gdata.youtube.com/feeds/api/users/acmejpn/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","ACMEサービスの<a href=http://www.acme.example/jp/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>利用規約</a>とACMEカスタマー<a href=http://www.acme.example/jp/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>プライバシーポリシー</a>を読んだ上、同意します。");
        // The Japanese registration fragment begins directly with the first anchor and has no
        // lead-in words, so callers showing it inline see a link as the very first character run.
        country.put("getRegisterUserTerm", "<a href=http://www.acme.example/jp/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>「ご利用条件」</a>、<a href=http://www.acme.example/jp/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>「個人情報保護方針」</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>「ご利用条件」</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>「個人情報保護方針」</a>.");
        country.put("getReceive", "ACMEの最新情報、ソフトウェアのアップデート、および最新の製品とサービス情報のメールマガジンを配信する。");
        country.put("aboutASUS", "http://www.acme.example/jp/About_ACME/about_acme_history_name");
        country.put("Store", "http://shop.acme-jp.example/zenfone/");
        country.put("ChatServer","APAC");
        country.put("ChatTenant","JP");
        Log.d(TAG, classname + "<JP><return>");
        return country;
    }

    /**
     * Builds the flag 14 map with German texts, offset "GMT+02:00", repair code "AEU", an eshop
     * store path "de-DE/" with a trailing slash, and EMEA chat with tenant "DE".
     */
    private HashMap<String, String> DE(){
        Log.d(TAG, classname + "<DE><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "de");
        country.put("ASUSMessage", "de");
        country.put("langFour", "de-de");
        country.put("timeZone", "GMT+02:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/ACME.Deutschland");
        country.put("fb_id", "127204164015280");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/ACMEDeutschland/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Ich habe die ACME-<a href=http://www.acme.example/de/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>-Servicebedingungen</a> und die ACME<a href=http://www.acme.example/de/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>-Datenschutzrichtlinien</a> gelesen und bin damit einverstanden.");
        // The lead-in sentence is German while the link titles stay in English. The first link is
        // https and the second http, while both web storage links are https.
        country.put("getRegisterUserTerm", "Ich stimme folgenden Bestimmungen zu:"
                +"<a href=https://www.acme.example/de/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、"
                +"ACME<a href=http://www.acme.example/de/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>.");
        country.put("getReceive", "Halten Sie mich bezüglich Software-Updates und neuesten Produktinformationen auf dem Laufenden.");
        country.put("aboutASUS", "http://www.acme.example/de/About_ACME/OriginoftheNameACME");
        country.put("Store", "http://eshop.acme.example/de-DE/");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","DE");
        Log.d(TAG, classname + "<DE><return>");
        return country;
    }

    /**
     * Builds the flag 15 map with Italian texts, offset "GMT+02:00", repair code "AEU", an eshop
     * "it-IT" path and EMEA chat with tenant "IT".
     */
    private HashMap<String, String> IT(){
        Log.d(TAG, classname + "<IT><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "it");
        country.put("ASUSMessage", "it");
        country.put("langFour", "it-it");
        country.put("timeZone", "GMT+02:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/ACME.Italia");
        country.put("fb_id", "173120849404733");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/ACMEItalia/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Ho letto e accettato <a href=https://www.acme.example/it/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>i Termini di servizio</a>"
                +"e<a href=https://www.acme.example/it/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>l'Informativa sulla privacy </a> ACME.");
        // Italian register text whose web storage link titles start with a space inside the
        // quotes, so that space is part of the rendered link text.
        country.put("getRegisterUserTerm", "Acconsento alle condizioni ACME contenute in "
                +"<a href=https://www.acme.example/it/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Condizioni d’uso”</a>、"
                +"ACME<a href=http://www.acme.example/it/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Trattamento dati personali e Privacy”</a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“ Condizioni d’uso”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“ Trattamento dati personali e Privacy”</a>.");
        country.put("getReceive", "Tienimi aggiornato tramite eDM sulle notizie, gli aggiornamenti software e gli ultimi prodotti e relative informazioni di servizio da ACME.");
        country.put("aboutASUS", "http://www.acme.example/it/About_ACME/origin_of_name_acme");
        country.put("Store", "http://eshop.acme.example/it-IT");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","IT");
        Log.d(TAG, classname + "<IT><return>");
        return country;
    }

    /**
     * Builds the flag 16 map with French texts, offset "GMT+01:00", repair code "AEU", an eshop
     * "fr-FR" store and EMEA chat with tenant "FR".
     */
    private HashMap<String, String> FR(){
        Log.d(TAG, classname + "<FR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "fr");
        country.put("ASUSMessage", "fr");
        country.put("langFour", "fr-fr");
        country.put("timeZone", "GMT+01:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acme.fr");
        country.put("fb_id", "179165634823");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/AcmeFrance/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","J'ai lu et j'approuve <a href=https://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>termes et conditions de service</a> ACME ainsi que <a href=https://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>la politique de confidentialité </a> ACME.");
        country.put("getRegisterUserTerm", "J'accepte les "
                +"<a href=https://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Conditions d'utilisation”</a>"
                +" et la <a href=http://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Politique de confidentialité”</a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“ Conditions d'utilisation ”</a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“ Politique de confidentialité ”</a>.");
        country.put("getReceive", "Je souhaite être informé des nouveautés, des mises à jour logicielles et de l'arrivée de nouveaux produits ou services ACME.");
        // FR, PT and ES all store the same aboutASUS link under the "/uk/" segment, so changing it
        // for one of them leaves the other two unchanged.
        country.put("aboutASUS", "http://www.acme.example/uk/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "http://eshop.acme.example/fr-FR");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","FR");
        Log.d(TAG, classname + "<FR><return>");
        return country;
    }

    /**
     * Builds the flag 17 map with Portuguese texts, repair code "AEU", an eshop "pt-PT" store and
     * EMEA chat with tenant "PT".
     */
    private HashMap<String, String> PT(){
        Log.d(TAG, classname + "<PT><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "pt");
        country.put("ASUSMessage", "pt");
        country.put("langFour", "pt-pt");
        // "GMT+00:00" here matches GLOBAL's offset. IE writes a zero offset as "GMT+0:00", so two
        // spellings of the same offset appear in the table.
        country.put("timeZone", "GMT+00:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acmeportugaloficial");
        country.put("fb_id", "438230156189771");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/ACMEPortugal/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Li e concordo com os <a href=https://www.acme.example/pt/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>Termos de Serviço</a> e <a href=https://www.acme.example/pt/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>Politica de Privacidade </a> da ACME.");
        country.put("getRegisterUserTerm", "Eu concordo com os "
                +"<a href=https://www.acme.example/pt/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Termos de Utilização” ACME</a>、ACME"
                +" <a href=http://www.acme.example/pt/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Política de Privacidade”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff> “Termos de Utilização”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff> “Política de Privacidade” </a>.");
        country.put("getReceive", "Mantenha-me atualizado por eDMs com notícias, atualizações de software e os mais recentes produtos e informações de serviços da ACME.");
        country.put("aboutASUS", "http://www.acme.example/uk/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "http://eshop.acme.example/pt-PT");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","PT");
        Log.d(TAG, classname + "<PT><return>");
        return country;
    }

    /**
     * Builds the flag 18 map with Spanish texts, offset "GMT+01:00", repair code "AEU", an eshop
     * "es-ES" store and EMEA chat with tenant "ES". Its aboutASUS reuses the "/uk/" page, as FR
     * and PT do.
     */
    private HashMap<String, String> ES(){
        Log.d(TAG, classname + "<ES><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "es");
        country.put("ASUSMessage", "es");
        country.put("langFour", "es-es");
        country.put("timeZone", "GMT+01:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acme.es");
        country.put("fb_id", "159634877435662");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acmeiberica/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","He leido y acepto los <a href=https://www.acme.example/es/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>Términos de Servicio</a> y <a href=https://www.acme.example/es/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>Politica de Privacidad </a> de ACME." );
        country.put("getRegisterUserTerm", "Estoy de acuerdo con los "
                +"<a href=https://www.acme.example/es/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Términos y condiciones de ACME” </a>"
                +"y <a href=http://www.acme.example/es/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Política de privacidad” </a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Términos y condiciones de ACME”</a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff> “Política de privacidad”</a>.");
        country.put("getReceive", "Recibir información de noticias, novedades de producto y servicios.");
        country.put("aboutASUS", "http://www.acme.example/uk/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "http://eshop.acme.example/es-ES");
        country.put("ChatServer", "EMEA");
        country.put("ChatTenant", "ES");
        Log.d(TAG, classname + "<ES><return>");
        return country;
    }

    /**
     * Builds the flag 19 map with Korean texts, offset "GMT+09:00", repair code "AAS", an empty
     * Store and APAC chat with tenant "KR".
     */
    private HashMap<String, String> KR(){
        Log.d(TAG, classname + "<KR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "kr");
        country.put("ASUSMessage", "kr");
        country.put("langFour", "ko-kr");
        country.put("timeZone", "GMT+09:00");
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/acmekorea");
        country.put("fb_id", "188471214522456");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm"," 나는 ACME <a href=https://www.acme.example/kr/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>서비스의 </a> ACME <a href=https://www.acme.example/kr/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>고객개인정보 보호 정책</a>을 읽고 동의 하였습니다.");
        // The Korean register text puts the verb before the list and uses the ideographic comma
        // between items. Its first link is https and its second http.
        country.put("getRegisterUserTerm","동의합니다 ACME <a href=https://www.acme.example/kr/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“이용약관”</a>、"
                +" ACME <a href=http://www.acme.example/kr/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“개인정보 보호정책” </a>、"
                +"ACME 웹스토리지<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“이용약관”</a>、"
                +"ACME 웹스토리지<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“개인정보 보호정책”</a>.");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/kr/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "");
        country.put("ChatServer","APAC");
        country.put("ChatTenant","KR");
        Log.d(TAG, classname + "<KR><return>");
        return country;
    }

    /**
     * Builds the flag 20 map with English texts, offset "GMT+08:00", repair code "AAS", an empty
     * Store and APAC chat with tenant "PH". Its agreement fragment starts with a leading space.
     */
    private HashMap<String, String> PH(){
        Log.d(TAG, classname + "<PH><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ph");
        country.put("ASUSMessage", "ph");
        country.put("langFour", "en-us");
        country.put("timeZone", "GMT+08:00");
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/ACMEph");
        country.put("fb_id", "272213024956");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm"," I have read and agreed with the ACME<a href=https://www.acme.example/ph/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff> Terms of Service</a> and ACME Customer <a href=https://www.acme.example/ph/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>Privacy Policy</a>.");
        country.put("getRegisterUserTerm", "I agree to the ACME"
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、"
                +" ACME<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/ph/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "");
        country.put("ChatServer","APAC");
        country.put("ChatTenant","PH");
        Log.d(TAG, classname + "<PH><return>");
        return country;
    }

    /**
     * Builds the flag 21 map. It copies TW's langFour "zh-tw", traditional Chinese texts and
     * getReceive line, but has its own "/hk/" agreement links, store path and tenant.
     */
    private HashMap<String, String> HK(){
        Log.d(TAG, classname + "<HK><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "hk");
        country.put("ASUSMessage", "hk");
        country.put("langFour", "zh-tw");
        country.put("timeZone", "GMT+08:00");
        country.put("repairServer", "AAS");
        country.put("fb_url", "https://www.facebook.com/ACME.HongKong");
        country.put("fb_id", "118274534520");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acmehongkong/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","我已閱讀並同意<a href=http://www.acme.example/hk/Terms_of_Use_Notice_Privacy_Policy/Official_Site style=text-decoration:none;color:#15a8ff>艾克米服務條款</a>和<a href=http://www.acme.example/hk/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>隱私權政策</a>");
        // The register links use the "/tw/" path segment while this builder's agreement links use
        // "/hk/", so the two term keys point at different regional pages.
        country.put("getRegisterUserTerm", "我已閱讀並同意艾克米"
                +"<a href=http://www.acme.example/tw/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>使用條款</a>、"
                +"艾克米<a href=http://www.acme.example/tw/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>隱私權政策</a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>使用條款</a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>隱私權政策</a>。");
        country.put("getReceive", "我願意收到艾克米相關新聞、軟體升級、產品及服務更新之訊息或行銷廣告。");
        country.put("aboutASUS", "http://www.acme.example/hk/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "http://store.acme.example/hk");
        // HK is grouped under ChatServer "CN" with its own tenant "HK". It is the only builder
        // whose ChatServer equals another region's tenant code.
        country.put("ChatServer","CN");
        country.put("ChatTenant","HK");
        Log.d(TAG, classname + "<HK><return>");
        return country;
    }

    /**
     * Builds the flag 22 map, the last before the numbering gap at 23. It has English texts,
     * repair code "AAU", an empty Store and APAC chat with tenant "NZ".
     */
    private HashMap<String, String> NZ(){
        Log.d(TAG, classname + "<NZ><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "nz");
        country.put("ASUSMessage", "nz");
        country.put("langFour", "en-us");
        // "GMT+12:00" is the largest positive offset in the table. The most negative offsets are
        // "GMT-05:00" and "GMT-5:00", used by CA_EN, CA_FR and US.
        country.put("timeZone", "GMT+12:00");
        country.put("repairServer", "AAU");
        country.put("fb_url", "https://www.facebook.com/acmenz");
        country.put("fb_id", "211662128930811");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the <a href=http://www.acme.example/nz/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>ACME Terms of Service</a> and <a href=http://www.acme.example/nz/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME Customer Privacy Policy</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME"
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、"
                +" ACME<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/nz/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "");
        country.put("ChatServer","APAC");
        country.put("ChatTenant","NZ");
        Log.d(TAG, classname + "<NZ><return>");
        return country;
    }

    /**
     * Builds the fallback map returned for flag 23 and for any flag without a case. Its links use
     * the site-root paths without a region segment, and its langTWO "global" makes getUrl end in
     * "/global/support/".
     */
    private HashMap<String, String> GLOBAL(){
        Log.d(TAG, classname + "<GLOBAL><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "global");
        // "global" here matches langTWO, so callers keyed on either value see the fallback region,
        // never null.
        country.put("ASUSMessage", "global");
        country.put("langFour", "en-us");
        country.put("timeZone", "GMT+00:00");
        // The fallback shares repair code "AAU" with AU and NZ rather than "AEU" or "AAS". Any
        // unknown flag therefore maps to that code.
        country.put("repairServer", "AAU");
        country.put("fb_url", "https://www.facebook.com/acme");
        country.put("fb_id", "179161458793927");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>ACME Terms of Service</a> and <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME Customer Privacy Policy</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME"
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、"
                +" ACME<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“Terms of Use Notice”</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“Privacy Policy”</a>");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "");
        // Both chat codes and Store are empty in the fallback. A caller reaching GLOBAL through an
        // unexpected flag gets empty strings for those three keys rather than another region's
        // values.
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<GLOBAL><return>");
        return country;
    }

    /**
     * Builds the flag 24 map with Russian texts and links under "/ua/". It has offset "GMT+02:00",
     * repair code "AEU", an empty Store and empty chat codes.
     */
    private HashMap<String, String> UA(){
        Log.d(TAG, classname + "<UA><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ua");
        country.put("ASUSMessage", "ua");
        // langFour is "ru-RU", with a capitalized region and a Russian language code, while
        // langTWO is "ua", so the language tag does not follow the path code.
        country.put("langFour", "ru-RU");
        country.put("timeZone", "GMT+02:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/ACME.Ukraine");
        country.put("fb_id", "117254188354456");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/ACMEUkraine/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Я прочитал и согласился с <a href=http://www.acme.example/ua/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>условиями обслуживания клиентов</a> и <a href=http://www.acme.example/ua/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>политикой конфиденциальности</a> компании ACME.");
        country.put("getRegisterUserTerm", "Я согласен с"
                +" <a href=http://www.acme.example/ua/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Правовой информацией</a>、<a href=http://www.acme.example/ua/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Политикой конфиденциальности</a> компании ACME, а также с <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Условиями использования</a> и <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Политикой конфиденциальности</a> ACME WebStorage.");
        country.put("getReceive", "Я хочу получать новости компании, обновленную информацию об электронном соглашении, обновлениях программного обеспечения, новых продуктах, а также сервисную информацию.");
        country.put("aboutASUS", "http://www.acme.example/ua/About_ACME/Company_Name");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<UA><return>");
        return country;
    }

    /**
     * Builds the flag 25 map with English texts on the site-root paths, repair code "AAM", and the
     * same fb_url and fb_id as CA_FR and US. Store and both chat codes are empty.
     */
    private HashMap<String, String> CA_EN(){
        Log.d(TAG, classname + "<CA_EN><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ca-en");
        country.put("ASUSMessage", "ca-en");
        country.put("langFour", "en-us");
        // Two-digit negative offset "GMT-05:00". US stores the same offset as "GMT-5:00", so
        // string equality on timeZone would treat the two as different.
        country.put("timeZone", "GMT-05:00");
        country.put("repairServer", "AAM");
        country.put("fb_url", "https://www.facebook.com/acme.n.america");
        country.put("fb_id", "115494032177");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/AcmeGaming/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME"
                +" <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、"
                +" ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>.");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/ca-en/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<CA_EN><return>");
        return country;
    }

    /**
     * Builds the flag 26 map with langFour "fr-fr" and French register and getReceive texts. Its
     * agreement fragment is English, identical to CA_EN's apart from a leading space.
     */
    private HashMap<String, String> CA_FR(){
        Log.d(TAG, classname + "<CA_FR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ca-fr");
        country.put("ASUSMessage", "ca-fr");
        country.put("langFour", "fr-fr");
        country.put("timeZone", "GMT-05:00");
        country.put("repairServer", "AAM");
        country.put("fb_url", "https://www.facebook.com/acme.n.america");
        country.put("fb_id", "115494032177");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/AcmeGaming/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm"," I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        // French register text with https links under "/fr/", identical to BE_FR's value. Editing
        // one of the two does not change the other, because each builder holds its own literal.
        country.put("getRegisterUserTerm", "J'accepte les <a href=https://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Conditions d'utilisation</a> et la <a href=https://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Politique de confidentialité</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Conditions d'utilisation</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Politique de confidentialité</a>.");
        country.put("getReceive", "Je souhaite être informé des nouveautés, des mises à jour logicielles et de l'arrivée de nouveaux produits ou services ACME.");
        country.put("aboutASUS", "http://www.acme.example/ca-fr/About_ACME/Name_of_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<CA_FR><return>");
        return country;
    }

    /**
     * Builds the flag 27 map with langFour "en-us" and English texts on the site-root paths. Its
     * fb_url and fb_id equal GLOBAL's, and Store and chat are empty.
     */
    private HashMap<String, String> GR(){
        Log.d(TAG, classname + "<GR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "gr");
        country.put("ASUSMessage", "gr");
        country.put("langFour", "en-us");
        // The first builder with a one-digit hour ("GMT+2:00"). Every builder from here to SK uses
        // this shorter form.
        country.put("timeZone", "GMT+2:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acme");
        country.put("fb_id", "179161458793927");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME "
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、 "
                +"ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、ACME WebStorage "
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>.");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/gr/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<GR><return>");
        return country;
    }

    /**
     * Builds the flag 28 map with English texts, repair code "AEU", and the same fb_id as GLOBAL,
     * GR, PL and NO. Its youtube feed names its own user, and Store and chat are empty.
     */
    private HashMap<String, String> IE(){
        Log.d(TAG, classname + "<IE><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ie");
        country.put("ASUSMessage", "ie");
        country.put("langFour", "en-us");
        // "GMT+0:00" is the same offset that PT and GLOBAL write as "GMT+00:00".
        country.put("timeZone", "GMT+0:00");
        country.put("repairServer", "AEU");
        country.put("fb_url","https://www.facebook.com/acme");
        country.put("fb_id", "179161458793927");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acmeUK/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME "
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、 "
                +"ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、ACME WebStorage "
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>.");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/ie/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<IE><return>");
        return country;
    }

    /**
     * Builds the flag 29 map with Polish texts, langFour "pl-PL", offset "GMT+1:00", an eshop
     * "pl-PL" store and EMEA chat with tenant "PL".
     */
    private HashMap<String, String> PL(){
        Log.d(TAG, classname + "<PL><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "pl");
        country.put("ASUSMessage", "pl");
        country.put("langFour", "pl-PL");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "http://www.facebook.com/ACME.Polska");
        // fb_id equals GLOBAL's value even though fb_url names a Polish page, so as in CN the pair
        // can name different pages.
        country.put("fb_id", "179161458793927");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/ACMEPolska/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Przeczytałem i zgadzam się na <a href=https://www.acme.example/pl/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff> Warunki serwisowe </a> ACME oraz <a href=https://www.acme.example/pl/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>Polityką Prywatności</a> Klienta ACME.");
        // The Polish register text has only two links, terms and privacy under "/pl/". It is the
        // only register fragment without the two web storage links.
        country.put("getRegisterUserTerm", "Zgadzam się na "
                +"<a href=https://www.acme.example/pl/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Warunki użytkowania</a> oraz "
                +"<a href=https://www.acme.example/pl/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Politykę prywatności</a>.");
        country.put("getReceive", "nformuj mnie na bieżąco w wiadomościach email o nowościach ACME, aktualizacjach oprogramowania i najnowszych informacjach o produktach i usługach.");
        country.put("aboutASUS", "http://www.acme.example/pl/About_ACME/Pochodzenie_slowa_ACME");
        country.put("Store", "http://eshop.acme.example/pl-PL");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","PL");
        Log.d(TAG, classname + "<PL><return>");
        return country;
    }

    /**
     * Builds the flag 30 map with English texts on the site-root paths, repair code "AAM", and the
     * fb pair shared with CA_EN and CA_FR. Store and chat are empty.
     */
    private HashMap<String, String> US(){
        Log.d(TAG, classname + "<US><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "us");
        country.put("ASUSMessage", "us");
        country.put("langFour", "en-us");
        // "GMT-5:00" is the one-digit form of CA_EN's "GMT-05:00". Both describe the same offset.
        country.put("timeZone", "GMT-5:00");
        country.put("repairServer", "AAM");
        country.put("fb_url", "https://www.facebook.com/acme.n.america");
        country.put("fb_id", "115494032177");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/AcmeGaming/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME "
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、 "
                +"ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>.");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/us/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<US><return>");
        return country;
    }

    /**
     * Builds the flag 31 map. It is one of three CH builders sharing fb_url, fb_id, offset
     * "GMT+1:00" and repair code "AEU". langFour is "de-de", the agreement fragment is English,
     * and Store and chat are empty.
     */
    private HashMap<String, String> CH_DE(){
        Log.d(TAG, classname + "<CH_DE><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ch-de");
        country.put("ASUSMessage", "ch-de");
        country.put("langFour", "de-de");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acme.ch");
        country.put("fb_id", "112316332122247");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        // German lead-in with English link titles. Its first two links point at "/de/" pages, not
        // a CH path, and the text ends with the ideographic full stop "。".
        country.put("getRegisterUserTerm", "Ich stimme folgenden Bestimmungen zu: "
                +"<a href=https://www.acme.example/de/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、"
                +"ACME <a href=https://www.acme.example/de/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、ACME WebStorage "
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacy Ploicy</a>。");
        country.put("getReceive", "Halten Sie mich bezüglich Software-Updates und neuesten Produktinformationen auf dem Laufenden.");
        country.put("aboutASUS", "http://www.acme.example/ch-de/About_ACME/herkunft_des_namen_acme");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<CH_DE><return>");
        return country;
    }

    /**
     * Builds the flag 32 map with langFour "fr-fr", an English agreement fragment with a leading
     * space, and French register and getReceive texts whose links use the "/fr/" pages.
     */
    private HashMap<String, String> CH_FR(){
        Log.d(TAG, classname + "<CH_FR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ch-fr");
        country.put("ASUSMessage", "ch-fr");
        country.put("langFour", "fr-fr");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acme.ch");
        country.put("fb_id", "112316332122247");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm"," I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "J'accepte les "
                +"<a href=https://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Conditions d'utilisation</a> et la "
                +"<a href=https://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Politique de confidentialité</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Conditions d'utilisation</a>、ACME WebStorage"
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Politique de confidentialité</a>.");
        country.put("getReceive", "Je souhaite être informé des nouveautés, des mises à jour logicielles et de l'arrivée de nouveaux produits ou services ACME.");
        country.put("aboutASUS", "http://www.acme.example/ch-fr/About_ACME/les_origines_du_nom/");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<CH_FR><return>");
        return country;
    }
    /**
     * Builds the flag 33 map with langFour "it-it" and Italian register and getReceive texts
     * linking to "/it/" pages. Its agreement fragment is the English one shared with CH_FR.
     */
    private HashMap<String, String> CH_IT(){
        Log.d(TAG, classname + "<CH_IT><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ch-it");
        country.put("ASUSMessage", "ch-it");
        country.put("langFour", "it-it");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acme.ch");
        country.put("fb_id", "112316332122247");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm"," I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "Acconsento alle condizioni ACME contenute in "
                +"<a href=https://www.acme.example/it/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Condizioni d’uso</a>、ACME "
                +"<a href=https://www.acme.example/it/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>rattamento dati personali e Privacy</a>、"
                +"ACME WebStorage <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Condizioni d’uso</a>、"
                +"ACME WebStorage <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Trattamento dati personali e Privacy</a>.");
        country.put("getReceive", "Tienimi aggiornato tramite eDM sulle notizie, gli aggiornamenti software e gli ultimi prodotti e relative informazioni di servizio da ACME.");
        country.put("aboutASUS", "http://www.acme.example/ch-it/About_ACME/origine_del_nome_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<CH_IT><return>");
        return country;
    }
    /**
     * Builds the flag 34 map with langFour "nl-NL", Dutch texts, an eshop "nl-NL" store and EMEA
     * chat with tenant "NL". Its agreement key holds one sentence with no link.
     */
    private HashMap<String, String> NL(){
        Log.d(TAG, classname + "<NL><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "nl");
        country.put("ASUSMessage", "nl");
        country.put("langFour", "nl-NL");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acmebenelux");
        country.put("fb_id", "106434736093544");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Ja, ik heb de voorwaarden gelezen en ga akkoord. ");
        // Dutch register text with four links under "/nl/" and the web storage pages. BE_NL reuses
        // the same link titles with slightly different spacing.
        country.put("getRegisterUserTerm", "Ik ga akkoord met de ACME "
                +"<a href=http://www.acme.example/nl/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>ennisgeving Gebruiksvoorwaarden</a>、ACME "
                +"<a href=http://www.acme.example/nl/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacybeleid</a>、ACME WebStorage "
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Kennisgeving Gebruiksvoorwaarden</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacybeleid</a>.");
        country.put("getReceive", "Houd me op de hoogte via EDM's met ACME nieuws, software-updates en de nieuwste product- en service-informatie.");
        country.put("aboutASUS", "http://www.acme.example/nl/About_ACME/Origin_of_the_Name");
        country.put("Store", "http://eshop.acme.example/nl-NL");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","NL");
        Log.d(TAG, classname + "<NL><return>");
        return country;
    }

    /**
     * Builds the flag 35 map with Norwegian register and getReceive texts and an English agreement
     * fragment. Store and chat are empty, and fb_url and fb_id equal GLOBAL's.
     */
    private HashMap<String, String> NO(){
        Log.d(TAG, classname + "<NO><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "no");
        country.put("ASUSMessage", "no");
        // langFour is "nn-NO", with the region in capitals like the other Nordic builders.
        country.put("langFour", "nn-NO");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acme");
        country.put("fb_id", "179161458793927");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm"," I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        // The Norwegian register text has no separator between the second and third links, so the
        // two anchors render side by side. The text ends by naming the web storage service.
        country.put("getRegisterUserTerm", "Jeg samtykker i ACME' "
                +"<a href=http://www.acme.example/no/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>bruksvilkårmelding</a>、ACME'"
                +"<a href=http://www.acme.example/no/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>personvernpolicy</a>"
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>bruksvilkårmelding</a> for ACME Webstorage, og "
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>personvernpolicy</a> for ACME Webstorage.");
        country.put("getReceive", "Hold meg oppdatert og send meg e-DM med ACME-nyheter og informasjon om programvareoppdateringer og nye produkter og tjenester.");
        country.put("aboutASUS", "http://www.acme.example/no/About_ACME/Opprinnelsen/");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<NO><return>");
        return country;
    }

    /**
     * Builds the flag 36 map with Danish texts under "/dk/", langFour "da-DK", an eshop "da-DK"
     * store and empty chat codes despite having a store.
     */
    private HashMap<String, String> DK(){
        Log.d(TAG, classname + "<DK><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "dk");
        country.put("ASUSMessage", "dk");
        country.put("langFour", "da-DK");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/ACMEDanmark");
        country.put("fb_id", "368980386453342");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Jeg har læst og accepteret ACME <a href=https://www.acme.example/dk/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>Servicevilkår</a> og ACME kunde <a href=https://www.acme.example/dk/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>Fortrolighedspolitik</a>.");
        country.put("getRegisterUserTerm", "Jeg accepterer ACME"
                +" <a href=http://www.acme.example/dk/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Anvendelsesbetingelser</a>、ACME "
                +"<a href=http://www.acme.example/dk/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Politik om beskyttelse af personlige oplysninger</a>、"
                +"ACME WebStorage <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Anvendelsesbetingelser</a>、"
                +"ACME WebStorage <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Politik om beskyttelse af personlige oplysninger</a>.");
        country.put("getReceive", "Hold mig opdateret via eDMs med ACME-nyheder, softwareopdateringer og de seneste produkt- og serviceoplysninger.");
        country.put("aboutASUS", "http://www.acme.example/dk/About_ACME/Navnet");
        country.put("Store", "http://eshop.acme.example/da-DK");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<DK><return>");
        return country;
    }

    /**
     * Builds the flag 37 map with Hungarian texts under "/hu/", langFour "hu-HU", an eshop "hu-HU"
     * store and EMEA chat with tenant "HU".
     */
    private HashMap<String, String> HU(){
        Log.d(TAG, classname + "<HU><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "hu");
        country.put("ASUSMessage", "hu");
        country.put("langFour", "hu-HU");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acmehu");
        country.put("fb_id", "162273580473106");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acmemagyarorszag/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Kijelentem, hogy elolvastam és megértettem, illetve az ügyemre is érvényes az ACME <a href=http://www.acme.example/hu/Terms_of_Use_Notice_Privacy_Policy/Official_Site style=text-decoration:none;color:#15a8ff>Szervíz Felhasználási Feltételei</a> és <a href=http://www.acme.example/hu/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>Adatvédelmi szabályzata</a>.");
        country.put("getRegisterUserTerm", "Elfogadom az ACME"
                +" <a href=http://www.acme.example/hu/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Értesítés a használati feltételekről</a> dokumentumában foglaltakat、ACME "
                +"<a href=http://www.acme.example/hu/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>adatvédelmi nyilatkozat</a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Értesítés a használati feltételekről</a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>datvédelmi nyilatkozat</a>.");
        country.put("getReceive", "Szeretnék naprakész maradni: kérem az ACME híreit, szoftverfrissítéseit és a legújabb termékekről és szolgáltatásokról szóló információkat tartalmazó értesítéseket.");
        country.put("aboutASUS", "http://www.acme.example/hu/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "http://eshop.acme.example/hu-HU");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","HU");
        Log.d(TAG, classname + "<HU><return>");
        return country;
    }

    /**
     * Builds the flag 38 map with Finnish texts, offset "GMT+2:00", an eshop "fi-FI" store and
     * empty chat codes. Its register text ends with the ideographic full stop "。".
     */
    private HashMap<String, String> FI(){
        Log.d(TAG, classname + "<FI><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "fi");
        country.put("ASUSMessage", "fi");
        country.put("langFour", "fi-FI");
        country.put("timeZone", "GMT+2:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acmefinland");
        country.put("fb_id", "122191277801902");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Hyväksyn <a href=https://www.acme.example/fi/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>ACME huoltoehdot</a> sekä <a href=https://www.acme.example/fi/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME asiakas tietosuojakäytännön</a>");
        country.put("getRegisterUserTerm", "Hyväksyn ACMEin"
                +" <a href=http://www.acme.example/fi/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>käyttöehdot</a>、ACMEin "
                +"<a href=http://www.acme.example/fi/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>tietosuojakäytännön</a>、"
                +"ACME WebStorage <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>käyttöehdot ja ACME</a>、"
                +"ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>tietosuojakäytännön</a>。");
        country.put("getReceive", "Pidä minut ajan tasalla lähettämällä tietoja ACMEin uutisista, ohjelmistopäivityksistä ja uusimmista tuotteista ja palveluista.");
        country.put("aboutASUS", "http://www.acme.example/fi/About_ACME/alkuper");
        country.put("Store", "http://eshop.acme.example/fi-FI");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<FI><return>");
        return country;
    }

    /**
     * Builds the flag 39 map with Swedish lead-ins and English link titles, langFour "sv-SE", an
     * eshop "sv-SE" store and empty chat codes.
     */
    private HashMap<String, String> SE(){
        Log.d(TAG, classname + "<SE><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "se");
        country.put("ASUSMessage", "se");
        country.put("langFour", "sv-SE");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/acmesverige");
        country.put("fb_id", "197433906957335");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Jag har läst och förstått <a href=https://www.acme.example/se/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>ACME villkor för service</a> och <a href=https://www.acme.example/se/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff>ACME villkor för privat information</a>");
        country.put("getRegisterUserTerm", "Jag godkänner ACME "
                +"<a href=http://www.acme.example/se/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、"
                +"ACME <a href=http://www.acme.example/se/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>、 "
                +"ACME Webbaserad lagring <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、 "
                +"ACME Webbaserad lagring <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>.");
        country.put("getReceive", "Håll mig uppdaterad med eDMs om ACME nyheter, programvaruuppdateringar och den senaste produkt- och tjänstinformationen.");
        country.put("aboutASUS", "http://www.acme.example/se/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "http://eshop.acme.example/sv-SE");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<SE><return>");
        return country;
    }

    /**
     * Builds the flag 40 map with English texts on the site-root paths, offset "GMT+4:00" and the
     * fb pair shared with the other three Gulf builders. Store and chat are empty.
     */
    private HashMap<String, String> AE_EN(){
        Log.d(TAG, classname + "<AE_EN><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ae-en");
        country.put("ASUSMessage", "ae-en");
        country.put("langFour", "en-us");
        country.put("timeZone", "GMT+4:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/ACMEME");
        country.put("fb_id", "203448703011294");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME "
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、 ACME "
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>.");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/ae-en/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<AE_EN><return>");
        return country;
    }

    /**
     * Builds the flag 41 map with Arabic texts, langFour "ar-AE" and links under "/ae-ar/". Store
     * and chat are empty.
     */
    private HashMap<String, String> AE_AR(){
        Log.d(TAG, classname + "<AE_AR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "ae-ar");
        country.put("ASUSMessage", "ae-ar");
        country.put("langFour", "ar-AE");
        country.put("timeZone", "GMT+4:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/ACMEME");
        country.put("fb_id", "203448703011294");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","<a href=http://www.acme.example/ae-ar/Terms_of_Use_Notice_Privacy_Policy/Official_Site style=text-decoration:none;color:#15a8ff>شروط خدمة</a>أنا قد قرأت ووافقت على ACME لعملاء <a href=http://www.acme.example/ae-ar/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff> سياسة الخصوصية</a>و ACME");
        // The Arabic register fragment opens with an anchor whose own text carries the lead-in
        // phrase, so the agreeing words are part of the first link rather than plain text before
        // it.
        country.put("getRegisterUserTerm", "<a href=http://www.acme.example/ae-ar/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>أوافق على “إشعار شروط الاستخدام”</a>、 ACME <a href=http://www.acme.example/ae-ar/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“سياسة الاستخدام”</a>、<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“إشعار شروط الاستخدام”الخاص بـ ACME Webstorage</a>、<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“سياسة الخصوصية”</a>.");
        country.put("getReceive", "اع بواسطة eDMS على أخبار ACME, تحديثات البرامج, وآخر المنتجات, ومعلومات الخدمة. ");
        country.put("aboutASUS", "http://www.acme.example/ae-ar/About_ACME/The_Meaning_of_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<AE_AR><return>");
        return country;
    }

    /**
     * Builds the flag 42 map with offset "GMT+3:00" and English texts. Apart from langTWO,
     * ASUSMessage, offset and aboutASUS, its values equal AE_EN's.
     */
    private HashMap<String, String> SA_EN(){
        Log.d(TAG, classname + "<SA_EN><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "sa-en");
        country.put("ASUSMessage", "sa-en");
        country.put("langFour", "en-us");
        country.put("timeZone", "GMT+3:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/ACMEME");
        country.put("fb_id", "203448703011294");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "I agree to the ACME "
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、 ACME "
                +"<a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Terms of Use Notice</a>、ACME WebStorage"
                +" <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacy Policy</a>.");
        country.put("getReceive", "Keep me up to date by eDMs with ACME news, software updates, and latest product and service information.");
        country.put("aboutASUS", "http://www.acme.example/sa-en/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<SA_EN><return>");
        return country;
    }

    /**
     * Builds the flag 43 map with langFour "ar-SA". Its agreement fragment and getReceive line are
     * identical to AE_AR's, including the "/ae-ar/" agreement links.
     */
    private HashMap<String, String> SA_AR(){
        Log.d(TAG, classname + "<SA_AR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "sa-ar");
        country.put("ASUSMessage", "sa-ar");
        country.put("langFour", "ar-SA");
        country.put("timeZone", "GMT+3:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "https://www.facebook.com/ACMEME");
        country.put("fb_id", "203448703011294");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","<a href=http://www.acme.example/ae-ar/Terms_of_Use_Notice_Privacy_Policy/Official_Site style=text-decoration:none;color:#15a8ff>شروط خدمة</a>أنا قد قرأت ووافقت على ACME لعملاء <a href=http://www.acme.example/ae-ar/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy style=text-decoration:none;color:#15a8ff> سياسة الخصوصية</a>و ACME");
        // Unlike the agreement key above, the register links here use the "/sa-ar/" segment, so
        // the two term keys of this map point at different regional paths.
        country.put("getRegisterUserTerm", "<a href=http://www.acme.example/sa-ar/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>أوافق على “إشعار شروط الاستخدام”</a>、 ACME <a href=http://www.acme.example/sa-ar/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>“سياسة الاستخدام”</a>、<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>“إشعار شروط الاستخدام”الخاص بـ ACME Webstorage</a>、<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>“سياسة الخصوصية”</a>.");
        country.put("getReceive", "اع بواسطة eDMS على أخبار ACME, تحديثات البرامج, وآخر المنتجات, ومعلومات الخدمة. ");
        country.put("aboutASUS", "http://www.acme.example/sa-ar/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<SA_AR><return>");
        return country;
    }

    /**
     * Builds the flag 44 map with langFour "nl-NL" (the same as NL), an English agreement
     * fragment, Dutch register and getReceive texts, an eshop "nl-BE" store and empty chat codes.
     */
    private HashMap<String, String> BE_NL(){
        Log.d(TAG, classname + "<BE_NL><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "be-nl");
        country.put("ASUSMessage", "be-nl");
        country.put("langFour", "nl-NL");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "www.facebook.com/acmebenelux");
        country.put("fb_id", "106434736093544");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "Ik ga akkoord met de ACME "
                +"<a href=http://www.acme.example/nl/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>ennisgeving Gebruiksvoorwaarden</a>、"
                +"ACME <a href=http://www.acme.example/nl/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacybeleid</a>、"
                +"ACME WebStorage <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Kennisgeving Gebruiksvoorwaarden</a>、"
                +"ACME WebStorage <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Privacybeleid</a>.");
        country.put("getReceive", "Houd me op de hoogte via EDM's met ACME nieuws, software-updates en de nieuwste product- en service-informatie.");
        country.put("aboutASUS", "http://www.acme.example/be-nl/About_ACME/Oorsprong_van_de_Naam_ACME");
        country.put("Store", "http://eshop.acme.example/nl-BE");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<BE_NL><return>");
        return country;
    }

    /**
     * Builds the flag 45 map with langFour "fr-fr", an English agreement fragment, French register
     * text identical to CA_FR's, an eshop "fr-BE" store and empty chat codes.
     */
    private HashMap<String, String> BE_FR(){
        Log.d(TAG, classname + "<BE_FR><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "be-fr");
        country.put("ASUSMessage", "be-fr");
        country.put("langFour", "fr-fr");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "www.facebook.com/acmebenelux");
        country.put("fb_id", "106434736093544");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/acme/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","I have read and agreed with the ACME <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Official_Site/ style=text-decoration:none;color:#15a8ff>Terms of Service</a> and ACME Customer <a href=http://www.acme.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Privacy Policy.</a>");
        country.put("getRegisterUserTerm", "J'accepte les <a href=https://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Conditions d'utilisation</a> et la <a href=https://www.acme.example/fr/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Politique de confidentialité</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Conditions d'utilisation</a>、ACME WebStorage<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Politique de confidentialité</a>.");
        country.put("getReceive", "Je souhaite être informé des nouveautés, des mises à jour logicielles et de l'arrivée de nouveaux produits ou services ACME.");
        country.put("aboutASUS", "http://www.acme.example/be-fr/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "http://eshop.acme.example/fr-BE");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<BE_FR><return>");
        return country;
    }

    /**
     * Builds the flag 46 map with Czech texts, langFour "cs-cz", an eshop "cs-CZ" store and EMEA
     * chat with tenant "CZ". Its fb_url has no scheme.
     */
    private HashMap<String, String> CZ(){
        Log.d(TAG, classname + "<CZ><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "cz");
        country.put("ASUSMessage", "cz");
        country.put("langFour", "cs-cz");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        country.put("fb_url", "www.facebook.com/acme.cz");
        country.put("fb_id", "65777593700");
        // This youtube feed uses the same identifier as SK, so the two regions share one uploads
        // feed, and changing it here leaves SK unchanged.
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/UC4szvt0DlmJRMoUMr2BCLRw/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Četl/a jsem a souhlasím s ACME <a href=https://www.acme.example/cz/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>Podmínkami služeb</a> a ACME <a href=https://www.acme.example/cz/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Politikou soukromí</a> zákazníkov.");
        country.put("getRegisterUserTerm", "Souhlasím s <a href=http://www.acme.example/cz/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>Podmínkami používání společnosti ACME</a>、"
                +"<a href=http://www.acme.example/cz/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Zásadami ochrany soukromí” společnosti ACME</a>、"
                +"<a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>Podmínkami používání” služby ACME Webstorage</a>、"
                +"<a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Zásadami ochrany soukromí” služby ACME Webstorage</a>.");
        country.put("getReceive", "Chci přes eDMs dostávat novinky ze společnosti ACME, aktualizace softwaru a informace o posledních produktech a službách.");
        country.put("aboutASUS", "https://www.acme.example/cz/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "http://eshop.acme.example/cs-CZ");
        country.put("ChatServer","EMEA");
        country.put("ChatTenant","CZ");
        Log.d(TAG, classname + "<CZ><return>");
        return country;
    }

    /**
     * Builds the flag 47 map, the highest flag with its own case. It has Slovak texts under
     * "/sk/", and shares fb_url, fb_id and youtube with CZ. Unlike CZ, its Store and chat codes
     * are empty.
     */
    private HashMap<String, String> SK(){
        Log.d(TAG, classname + "<SK><in>");
        HashMap<String, String> country = new HashMap<>();
        //region param
        country.put("langTWO", "sk");
        country.put("ASUSMessage", "sk");
        country.put("langFour", "sk-sk");
        country.put("timeZone", "GMT+1:00");
        country.put("repairServer", "AEU");
        // Copied from CZ, including the missing scheme. Any flag above 47 reaches GLOBAL instead,
        // so this map is served only for exactly 47.
        country.put("fb_url", "www.facebook.com/acme.cz");
        country.put("fb_id", "65777593700");
        country.put("youtube","https://gdata.youtube.com/feeds/api/users/UC4szvt0DlmJRMoUMr2BCLRw/uploads?");
        //endregion
        country.put("getUserAndPrivacyTerm","Čítal / a som a súhlasím s ACME <a href=https://www.acme.example/sk/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site style=text-decoration:none;color:#15a8ff>Podmienkami služieb</a> a ACME <a href=https://www.acme.example/sk/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>Politikou súkromia</a> zákazníků.");
        country.put("getRegisterUserTerm", "Súhlasím s <a href=http://www.acme.example/sk/Terms_of_Use_Notice_Privacy_Policy/OthersForum_Site/ style=text-decoration:none;color:#15a8ff>podmienkami používania konta</a>、ACME "
                +"<a href=http://www.acme.example/sk/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/ style=text-decoration:none;color:#15a8ff>podmienkami ochrany súkromia služby</a>、 "
                +"ACME Webstorage <a href=https://service.acmewebstorage.example/eula/ style=text-decoration:none;color:#15a8ff>a podmienkami používania služby</a>、 "
                +"ACME Webstorage <a href=https://service.acmewebstorage.example/privacy/ style=text-decoration:none;color:#15a8ff>Zásadami ochrany soukromí”a podmienkami ochrany súkromia</a>.");
        country.put("getReceive", "Želám si dostávať aktuálne informácie s novinkami spoločnosti ACME, softvérovými aktualizáciami a informáciami o najnovších výrobkoch.");
        country.put("aboutASUS", "http://www.acme.example/sk/About_ACME/Origin_of_the_Name_ACME");
        country.put("Store", "");
        country.put("ChatServer","");
        country.put("ChatTenant","");
        Log.d(TAG, classname + "<SK><return>");
        return country;
    }

}
