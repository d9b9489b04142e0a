/*
 * Holds back traffic on each connection until login succeeds, and merges fragmented responses.
 * connected clears the login flag. Until a successful LOGIN response is dispatched, sendPacket
 * refuses every packet except LOGIN; after that response, queued requests are executed. Once
 * logged in, further LOGIN requests are dropped. The fragment helpers read bFrag, wTotal, wSeq and
 * wCurSeq from the RwpPacket header.
 */
package ai.rrr.rwp.socket.internal;

import ai.rrr.rwp.socket.util.ProtocolUtil;

import android.util.Log;

import bizsocket.core.AbstractBizSocket;
import bizsocket.core.AbstractFragmentRequestQueue;
import bizsocket.core.RequestContext;
import bizsocket.core.RequestInterceptedException;
import bizsocket.tcp.Packet;
import bizsocket.tcp.SocketConnection;

import com.blankj.utilcode.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RwpRequestQueue extends AbstractFragmentRequestQueue {

  private static final String TAG = RwpRequestQueue.class.getSimpleName();
  /**
   * True once a successful LOGIN response has been dispatched on the current connection.
   */
  private boolean receiveLoginPacket = false;
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public RwpRequestQueue(AbstractBizSocket bizSocket) {
    super(bizSocket);
  }


  @Override
  public Packet mergeFragment(FragmentInfo fragmentInfo) {
    List<RwpPacket> packets = fragmentInfo.getPackets();
    RwpPacket firstPacket = packets.get(0);

    // Joins the fragment bodies in list order into the first packet, which then stands for the
    // whole response.
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < packets.size(); i++) {
      RwpPacket packet = packets.get(i);
      sb.append(packet.getContent());
    }

    firstPacket.content = sb.toString();
    // Clearing bFrag and setting wTotal to 1 makes getFragmentCount report 1 for the merged
    // packet.
    firstPacket.header.bFrag = 0;
    firstPacket.header.wTotal = 1;
    firstPacket.header.wLen = (short) sb.length();

    return firstPacket;
  }

  @Override
  public int getFragmentCount(Packet basePacket) {
    RwpPacket packet = (RwpPacket) basePacket;
    // A null packet, or one with bFrag 0, counts as a single fragment whatever wTotal holds.
    if (packet == null || packet.header == null || packet.header.bFrag == 0) return 1;
    return packet.header.wTotal;
  }

  @Override
  public boolean isFragment(Packet basePacket) {
    RwpPacket packet = (RwpPacket) basePacket;
    int totalPackage = getFragmentCount(packet);
    // Only counts above 1 are fragments, so a packet with bFrag set but wTotal 0 or 1 is handled
    // as whole.
    boolean result = totalPackage > 1;
    if (result) {
      LogUtils.d("发现分片的数据包: "+packet.getDescription());
    }
    return result;
  }

  @Override
  public int getSequence(Packet basePacket) {
    RwpPacket packet = (RwpPacket) basePacket;
    if (packet == null || packet.header == null) return 0;
    return packet.header.wSeq;
  }

  @Override
  public int getFragmentIndex(Packet basePacket) {
    RwpPacket packet = (RwpPacket) basePacket;
    if (packet == null || packet.header == null) return 0;
    return packet.header.wCurSeq;
  }


  @Override
  public void sendRequest(RequestContext context) {

    // After login, a repeat LOGIN request is removed from the queue without being sent.
    if (context.getRequestCommand() == RwpCmd.LOGIN.getValue() && receiveLoginPacket) {
      removeRequestContext(context);
      return;
    }

    super.sendRequest(context);
  }

  @Override
  public boolean sendPacket(Packet requestPacket) {
    // Before login only LOGIN packets go out; everything else, heartbeats included, is refused
    // with false.
    if (!receiveLoginPacket && requestPacket.getCommand() != RwpCmd.LOGIN.getValue()) {
      return false;
    }
    return super.sendPacket(requestPacket);
  }

  @Override
  public void dispatchPacket(Packet responsePacket) {
    // The base dispatch runs before the flag is set and before queued requests are executed.
    super.dispatchPacket(responsePacket);

    if (responsePacket.getCommand() == RwpCmd.LOGIN.getValue() && ProtocolUtil.isSuccessResponse(responsePacket)) {
      receiveLoginPacket = true;
      executeAllRequestContext();
    }
  }

  @Override
  public void connected(SocketConnection connection) {
    // Every new connection starts logged out and must log in again before other traffic is sent.
    receiveLoginPacket = false;
    Log.d(TAG, "connected " + dateFormat.format(new Date()));
  }


  @Override
  protected void onRequestIntercepted(RequestContext context) {

    // Intercepted requests are always removed, but only commands other than QUERY_PRODUCT_INFO and
    // GET_RATE get a failure callback.
    if (context.getRequestCommand() != RwpCmd.QUERY_PRODUCT_INFO.getValue() && context.getRequestCommand() != RwpCmd.GET_RATE.getValue()) {
      RequestInterceptedException exception = new RequestInterceptedException("请求被拦截");
      context.sendFailureMessage(context.getRequestCommand(), exception);
    }

    removeRequestContext(context);
  }
}
