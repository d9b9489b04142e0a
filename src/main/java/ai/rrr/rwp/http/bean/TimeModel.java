/*
 * Holds four long values, each zero by default, named as last-time markers.
 */
package ai.rrr.rwp.http.bean;

public class TimeModel {
    public long lastCheckAppConfig = 0;
    public long lastShowCouponImg = 0;
    public long lastShowCouponDialog = 0;
    public long lastShowZjDialog = 0;
}
