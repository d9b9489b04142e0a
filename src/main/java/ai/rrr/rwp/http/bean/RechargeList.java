package ai.rrr.rwp.http.bean;

import java.util.List;

/**
 * A page of deposit orders in the {retData, retMsg} envelope; each row carries the same fields as
 * RechargeResponse.RetDataBean, which the screens copy over one by one.
 */
public class RechargeList {
  public String retMsg;
  public RetDataBean retData;

  public static class RetDataBean {
    public List<ListBean> list;

    public static class ListBean {
      public String id;
      public String uid;
      public String state;
      public String status;
      public String create_time;
      public String orderusdt;
      public String orderrmb;
      public String outtype;
      public String outname;
      public String outaddr;
      public String inaddr;
      public String remark;
      public String radio;
      public String use_otc;
      public String currency_id;
    }
  }
}
