/*
 * Gson target for the data object of a 1008 message. open_amount is a boxed Double, so it stays
 * null when its key is absent, while bs_flag defaults to 0.
 */
package ai.rrr.rwp.socket.ws.event;

//code:0,1008
public class OpenPriceEvent {
    private int bs_flag;
    private String nickname;
    private String url;
    private Double open_amount;


    public int getBs_flag() {
        return bs_flag;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUrl() {
        return url;
    }

    public Double getOpen_amount() {
        return open_amount;
    }

    public void setBs_flag(int bs_flag) {
        this.bs_flag = bs_flag;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOpen_amount(Double open_amount) {
        this.open_amount = open_amount;
    }
}
