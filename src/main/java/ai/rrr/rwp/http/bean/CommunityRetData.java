/*
 * Plain data holder for a date, three price values, counts named more, flat and less, and a
 * comment list.
 */
package ai.rrr.rwp.http.bean;

import java.util.ArrayList;

public class CommunityRetData {
  public String date;
  public double open_price_e2;
  public double close_price_e2;
  public double current_price_e2;
  public int more;
  public int flat;
  public int less;
  public ArrayList<CommunityModel> comment;
}
