/* Stand-in for BizSocket (bizsocket.base): only the members that the app calls or overrides. */
package bizsocket.base;

/** Turns a service method's @QueryMap argument (may be null) into the request body. */
public interface RequestConverter {

    String convert(Object queryMap);
}
