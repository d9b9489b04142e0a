/*
 * Holds the fields of one socket request: a token, a CID, and a K-line query made of ktype, BT and
 * N. One constructor fills only the CID and the other only the K-line fields. Every other field
 * stays null or 0 until its setter runs.
 */
package ai.rrr.rwp.socket.ws.model;

public class WsRequestData {
    private String token;
    private String CID;
    private String ktype;
    private String BT;
    private int N;


    /**
     * Null becomes an empty string, so this also covers the K-line constructor, which leaves CID
     * null.
     */
    public String getCid() {
        return CID == null ? "" : CID;
    }

    public void setCid(String cid) {
        this.CID = cid == null ? "" : cid;
    }


    public WsRequestData(String cid) {
        this.CID = cid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public WsRequestData(String ktype, String BT, int N) {
        this.ktype = ktype;
        this.BT = BT;
        this.N = N;
    }

    public String getKtype() {
        return ktype;
    }

    public void setKtype(String ktype) {
        this.ktype = ktype;
    }

    public String getBT() {
        return BT;
    }

    public void setBT(String BT) {
        this.BT = BT;
    }

    public int getN() {
        return N;
    }

    public void setN(int n) {
        N = n;
    }
}
