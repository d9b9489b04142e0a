package ai.rrr.rwp.http.bean;

/**
 * Upload token for Qiniu storage in the {retData, retMsg} envelope.
 */
public class QiniuTokenResponse {
  public String retMsg;
  public RetDataBean retData;

  public static class RetDataBean {
    public String token;
  }
}
