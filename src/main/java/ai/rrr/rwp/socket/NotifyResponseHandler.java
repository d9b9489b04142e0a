/*
 * Handler variant for replies whose info text is itself a JSON object. It unwraps that object's
 * own info field before the parent conversion, and it ignores failures.
 */
package ai.rrr.rwp.socket;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotifyResponseHandler<T> extends RwpResponseHandler<T> {

  @Override
  protected Object convertResponse(String responseString) throws JSONException {
    JSONObject response = new JSONObject(responseString);
    return super.convertResponse(response.optString("info"));
  }

  @Override
  public void onFailure(int command, Throwable e) {

  }

}
