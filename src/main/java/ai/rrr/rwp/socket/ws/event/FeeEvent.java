/*
 * Gson target for one currency's entry in a 1012 message. It carries an integer buy rate, float up
 * and down rates, and up and down message texts.
 */
package ai.rrr.rwp.socket.ws.event;

public class FeeEvent {

    private int buyrate;
    private String down_msg;
    private float down_rate;
    private String up_msg;
    private float up_rate;

    public float getDown_rate() {
        return down_rate;
    }

    public void setDown_rate(float down_rate) {
        this.down_rate = down_rate;
    }

    public float getUp_rate() {
        return up_rate;
    }

    public void setUp_rate(float up_rate) {
        this.up_rate = up_rate;
    }

    public int getBuyrate() {
        return buyrate;
    }

    public void setBuyrate(int buyrate) {
        this.buyrate = buyrate;
    }

    public String getUp_msg() {
        // Gson fills fields directly, bypassing the setters. So this getter and getDown_msg are
        // the guards that turn a missing or null message into "" for callers.
        return up_msg==null?"":up_msg;
    }

    public void setUp_msg(String up_msg) {
        this.up_msg = up_msg==null?"":up_msg;
    }

    public String getDown_msg() {
        return down_msg==null?"":down_msg;
    }

    public void setDown_msg(String down_msg) {
        this.down_msg = down_msg==null?"":down_msg;
    }
}
