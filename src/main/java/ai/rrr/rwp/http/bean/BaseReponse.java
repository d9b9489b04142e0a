/*
 * Generic reply envelope: return code, message, HTML text and a payload of type T.
 */
package ai.rrr.rwp.http.bean;

public class BaseReponse<T> {
  public int retCode;
  public String retMsg;
  public String retHtml;
  public T retData;
}
