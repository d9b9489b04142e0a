/*
 * Reply envelope shaped like BaseReponse, but its payload is always a list of RateModel.
 */
package ai.rrr.rwp.http.bean;

import java.util.ArrayList;

public class RateReponse {
  public int retCode;
  public String retMsg;

  public ArrayList<RateModel> retData;

  public String retHtml;
}
