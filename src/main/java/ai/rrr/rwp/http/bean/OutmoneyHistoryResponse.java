package ai.rrr.rwp.http.bean;

import java.util.List;

/**
 * A page of withdrawal orders in the {retData, retMsg} envelope. orderusdt is the amount as
 * received, in the unit of currency_id.
 */
public class OutmoneyHistoryResponse {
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
      public String currency_id;
      public String orderusdt;
      public String orderrmb;
      public String outtype;
      public String outname;
      public String outaddr;
      public String inaddr;
      public String remark;
    }
  }
}
