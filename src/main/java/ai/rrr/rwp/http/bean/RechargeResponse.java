package ai.rrr.rwp.http.bean;

import java.io.Serializable;

/**
 * One deposit or withdrawal order in the {retData, retMsg} envelope. Serializable, because the
 * order screens hand it on whole as the "order" extra; the list screens also build one by hand
 * from a history row. Every value, the state and times included, is kept as the text received.
 */
public class RechargeResponse implements Serializable {
  public String retMsg;
  public RetDataBean retData;

  public static class RetDataBean implements Serializable {
    public String id;
    public String uid;
    /** Order state as text, e.g. "2" once the payment is marked as made. */
    public String state;
    public String status;
    /** Creation time as text, read through toMillisecond. */
    public String create_time;
    public String orderusdt;
    public String orderrmb;
    /** Channel of the receiving account: "1" Alipay, "2" bank card. */
    public String outtype;
    public String outname;
    public String outaddr;
    public String inaddr;
    public String remark;
    public String radio;
    /** "1" sends the order to the OTC web page. */
    public String use_otc;
    public String currency_id;
  }
}
