/*
 * Holds one snapshot with fields ID, T, C, O, H and L and converts it into a Quote. T uses the
 * same text pattern as TimeConvertUtils, and prices are in hundredths.
 */
package ai.rrr.rwp.socket.ws.event;

import ai.rrr.rwp.socket.model.Quote;
import ai.rrr.rwp.socket.ws.TimeConvertUtils;

public class SnapshotEvent {
    private String ID;
    private String T;
    private Double C;
    private Double O;
    private Double H;
    private Double L;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getT() {
        return T;
    }

    public void setT(String t) {
        T = t;
    }

    public Double getC() {
        return C;
    }

    public void setC(Double c) {
        C = c;
    }

    public Double getO() {
        return O;
    }

    public void setO(Double o) {
        O = o;
    }

    public Double getH() {
        return H;
    }

    public void setH(Double h) {
        H = h;
    }

    public Double getL() {
        return L;
    }

    public void setL(Double l) {
        L = l;
    }

    /**
     * T goes through toTimestamp, so unmatched text gives time 0. Each price is unboxed for the
     * division, so C, O, H and L must be non-null. Example: C=12345.0 becomes 123.45. O fills both
     * the fourth and seventh arguments; the strings "1" and "2" are passed as they stand.
     */
    public Quote toQuote(){
        int time =  TimeConvertUtils.toTimestamp(T);
        return new Quote(
                time,
                0.0,
                C/100.0,
                O/100.0,
                H/100.0,
                L/100.0,
                O/100.0,
                0.0,
                "1",
                "2",
                null
        );
    }
}
