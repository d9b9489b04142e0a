/*
 * Accepts a packet exactly when ProtocolUtil.isSuccessResponse judges it a success, serving as the
 * bizsocket PacketValidator.
 */
package ai.rrr.rwp.socket.internal;

import ai.rrr.rwp.socket.util.ProtocolUtil;

import bizsocket.core.PacketValidator;
import bizsocket.tcp.Packet;

public class RwpPacketValidator implements PacketValidator {

  @Override public boolean verify(Packet packet) {
    return ProtocolUtil.isSuccessResponse(packet);
  }
}
