/* Stand-in for BizSocket (bizsocket.base): only the members that the app calls or overrides. */
package bizsocket.base;

import java.lang.reflect.Type;

import bizsocket.tcp.Packet;

/** Turns a reply packet into the value type a service method returns. */
public interface ResponseConverter {

    Object convert(Type type, Packet packet) throws Exception;
}
