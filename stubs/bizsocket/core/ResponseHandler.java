/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import bizsocket.tcp.Packet;

import okio.ByteString;

/** Receives the reply (or failure) of one request, or a pushed packet (requestBody null). */
public interface ResponseHandler {

    void sendSuccessMessage(int command, ByteString requestBody, Packet responsePacket);

    void sendFailureMessage(int command, Throwable error);
}
