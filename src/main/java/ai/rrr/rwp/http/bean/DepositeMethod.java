package ai.rrr.rwp.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's receiving accounts in the {retData, retMsg} envelope. A PayMethodsBean is passed on
 * as the "paytype" extra, so it is Serializable.
 */
public class DepositeMethod {
  public String retMsg;
  public RetDataBean retData;

  public static class RetDataBean {
    public List<PayMethodsBean> payMethods;

    public static class PayMethodsBean implements Serializable {
      public String id;
      /** "1" Alipay, "2" bank card. */
      public String pay_type;
      public String name;
      public String account;
      /** Bank name; empty for Alipay. */
      public String bank;
    }
  }
}
