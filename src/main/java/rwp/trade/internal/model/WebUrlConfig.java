/*
 * Supplies one fixed base URL; every call returns the same literal.
 */
package rwp.trade.internal.model;

public class WebUrlConfig {

    public static String getUrl(){
        String url="https://index.newsapp.example/";
        return url;
    }
}
