/*
 * Turns socket response packets into typed callbacks. sendSuccessMessage parses the packet content
 * as JSON and asks ProtocolUtil whether it is a success. On success it converts the info field to
 * T through convertResponse and calls onSuccess; otherwise, or if any step throws, it calls
 * onFailure. The target type comes from ReflectionUtil applied to the runtime subclass. It falls
 * back to String when that lookup throws or gives a type the converter cannot use.
 */
package ai.rrr.rwp.socket;

import ai.rrr.rwp.socket.util.ProtocolUtil;
import ai.rrr.rwp.socket.util.ReflectionUtil;

import android.text.TextUtils;

import bizsocket.core.ResponseHandler;
import bizsocket.tcp.Packet;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RwpResponseHandler<T> implements ResponseHandler{

  private static final Gson GSON;

  static {
    GSON = new Gson();
  }


  /**
   * Receives the converted info payload, cast unchecked to T.
   */
  public abstract void onSuccess(int command, T response);

  public void onFailure(int command, Throwable e) {

  }




  @Override
  public void sendSuccessMessage(int command, ByteString requestBody, Packet responsePacket){
    try {
      JSONObject obj = new JSONObject(responsePacket.getContent());
      if (ProtocolUtil.isSuccessResponse(obj)) {
        // Only responses that ProtocolUtil accepts reach onSuccess; rejected ones go to
        // onFailure.
        T response = (T) convertResponse(obj.optString("info"));
        onSuccess(command, response);
      } else {
        onFailure(command, new Exception(obj.toString()));
      }
    }catch (Throwable t){
      // Throwable is caught here, so an exception raised inside onSuccess also ends in onFailure
      // for the same command.
      onFailure(command,t);
    }
  }



  /**
   * Produces T from the info text. Empty text or the literal "null" is first replaced by "[]" for
   * JSONArray or collection types, and by "{}" for anything else. String, JSONObject and JSONArray
   * are then built directly, and every other type goes through Gson. Example: with T = JSONArray,
   * info "null" becomes "[]" and yields an empty JSONArray; with a bean type, "" becomes "{}" and
   * Gson returns an object with default fields.
   */
  protected Object convertResponse(String responseString) throws JSONException {
    Type type = getFirstGenericType();
    if (TextUtils.isEmpty(responseString) || "null".equals(responseString)) {
      if (type == JSONArray.class || isCollectionType(type)) {
        responseString = (new JSONArray()).toString();
      } else {
        responseString = (new JSONObject()).toString();
      }
    }
    // A null type, a type whose runtime class is the named Harmony type-variable implementation,
    // or a non-Class type with the named Gson class name all fall back to String. For these, the
    // raw info text is returned.
    if (type == null ||
            "org.apache.harmony.luni.lang.reflect.ImplForVariable".equals(type.getClass().getName()) ||
            (!(type instanceof Class) && "$Gson$Types$ParameterizedTypeImpl".equals(type.getClass().getName()))) {
      type = String.class;
    }
    if (type == String.class) {
      return responseString;
    } else if (type == JSONObject.class) {
      return new JSONObject(responseString);
    } else if (type == JSONArray.class) {
      return new JSONArray(responseString);
    } else {
      return GSON.fromJson(responseString, type);
    }
  }






  @Override
  public void sendFailureMessage(int command, Throwable error) {
    // Transport-level failures go straight to onFailure with no parsing.
    onFailure(command,error);
  }



  /**
   * Any reflection error yields String, so convertResponse then hands back the raw info text.
   */
  protected Type getFirstGenericType() {
    try{
      return ReflectionUtil.getGenericFirstType(this.getClass());
    }catch (Throwable t){
      return String.class;
    }
  }

  /**
   * True when the type is List, Set or Collection, or has one of them on its getSuperclass chain.
   * For a parameterized type, its raw class is checked instead. Any other kind of Type, such as a
   * wildcard, gives false.
   */
  private boolean isCollectionType(Type type) {
    Class clazz = null;
    if (type instanceof Class) {
      clazz = (Class) type;
    } else if (type instanceof ParameterizedType) {
      ParameterizedType parameterizedType = (ParameterizedType) type;
      Type rawType = parameterizedType.getRawType();
      if (rawType instanceof Class) {
        clazz = (Class) rawType;
      }
    }
    if (clazz != null) {
      while (clazz != null && clazz != Object.class) {
        if (clazz == List.class || clazz == Set.class || clazz == Collection.class) {
          return true;
        }
        clazz = clazz.getSuperclass();
      }
    }
    return false;
  }



}
