/*
 * Holds mutable static settings for a DApp integration; SAMPLE_DAPP_USER_ID starts as null. init
 * appends "site/callback" with no separator, so baseUrl must end in "/".
 */
package rwp.user.Util;

import java.util.UUID;

public class MYKEYUtil {

    public static String SAMPLE_DAPP_APP_KEY = "";
    public static String SAMPLE_DAPP_NAME = "示例应用";
    public static String SAMPLE_DAPP_ICON = "https://act.sample-app.example/new.png";
    public static String SAMPLE_DAPP_CALLBACK = "https://act.sample-app.example/site/callback";
    public static UUID SAMPLE_DAPP_USER_ID;

    public static String DAPP_CALLBACK = "simple://rwp.user";

    public static void init(String baseUrl) {
        SAMPLE_DAPP_CALLBACK =  baseUrl + "site/callback" ;
    }
}
