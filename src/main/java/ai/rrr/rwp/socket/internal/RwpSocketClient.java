/*
 * Extends the bizsocket Android client with this app's login handshake, heartbeat watchdog,
 * response caching and reconnect handling. A connect call opens the socket off the main thread,
 * clears queued writes and sends a LOGIN request. On a success response it updates state bits,
 * starts heartbeats, emits the response and then releases the other queued requests. The packet
 * listener set up in the constructor and the login callbacks share mFlags, a bit set read through
 * getFlags, while mLoginParams keeps the last login body so doReconnect can replay the login. A
 * posted watchdog runnable forces a read/write error when a sent heartbeat gets no reply within a
 * minute.
 */
package ai.rrr.rwp.socket.internal;

import ai.rrr.rwp.socket.ApiException;
import ai.rrr.rwp.socket.util.ProtocolUtil;

import android.content.Context;
import android.os.Handler;

import bizsocket.android.AndroidBizSocket;
import bizsocket.core.AbstractBizSocket;
import bizsocket.core.RequestContext;
import bizsocket.core.RequestQueue;
import bizsocket.core.ResponseHandler;
import bizsocket.core.cache.RelativeMillisCacheStrategy;
import bizsocket.tcp.Packet;
import bizsocket.tcp.PacketFactory;
import bizsocket.tcp.PacketListener;
import bizsocket.tcp.Request;
import bizsocket.tcp.SocketConnection;

import com.blankj.utilcode.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketException;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class RwpSocketClient extends AndroidBizSocket {

    private static final String TAG = RwpSocketClient.class.getSimpleName();

    /**
     * Delay in milliseconds (60 000) after a heartbeat is sent before the watchdog treats the
     * connection as dead if no heartbeat reply has arrived.
     */
    private static final long HEART_BEAT_TRACE_DELAYED = 60 * 1000L;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the client; that thread must have a Looper, and the watchdog and request contexts
     * run their posted callbacks there.
     */
    private final Handler mHandler = new Handler();

    /**
     * Body of the most recent login attempt, replayed by doReconnect; null until a connect
     * observable is first subscribed, which makes doReconnect return without doing anything.
     */
    private JSONObject mLoginParams;
    /**
     * Whether the last successful login bound the reconnection manager; the next connect call
     * compares against it to decide whether to unbind.
     */
    private boolean mFromReconnect;
    /**
     * State bits exposed by getFlags: 1 reconnecting, 2 logged in, 4 login in progress, 8 cleared
     * on successful login, 0x10 login conflict pushed by the server.
     */
    private int mFlags;

    private Context mContext;


    public RwpSocketClient() {
        // Registered before anything connects, so every sent and received packet passes through
        // the heartbeat watchdog and the flag updates below.
        getSocketConnection().addPacketListener(new PacketListener() {
            @Override
            public void onSendSuccessful(Packet packet) {
                if (packet.getCommand() == RwpCmd.HEARTBEAT.getValue()) {
                    // Each heartbeat send arms the watchdog and the next received heartbeat
                    // disarms it, so the connection survives only while replies keep arriving
                    // within the minute.
                    mHandler.postDelayed(mHeartBeatTraceRunnable, HEART_BEAT_TRACE_DELAYED);
                }
            }

            @Override
            public void processPacket(Packet packet) {
                if (packet.getCommand() == RwpCmd.HEARTBEAT.getValue()) {
                    // removeCallbacks drops every pending post of this runnable, so one reply
                    // disarms all outstanding watchdogs even if several heartbeats were sent.
                    mHandler.removeCallbacks(mHeartBeatTraceRunnable);
                }
                if (packet.getCommand() != RwpCmd.PUSH_QUOTE.getValue()) {
                    try {
                        new JSONObject(packet.getContent());
                        String code = "";
                        if ("16".equals(code)) {
                            mFlags |= 8;
                        }

                    } catch (JSONException e) {
                    }
                }
                // Bit 0x10 stays set until the next successful login clears it.
                if (packet.getCommand() == RwpCmd.PUSH_LOGIN_CONFLICT.getValue()) {
                    // 用户在其他设备登陆
                    mFlags |= 0x10;
                }
            }
        });

        // 缓存校验器
        RwpPacketValidator validator = new RwpPacketValidator();
        // 推送缓存，实现最近的缓存数据推送功能
        getOne2ManyNotifyRouter().addStickyCmd(RwpCmd.PUSH_QUOTE.getValue(), validator);
        getOne2ManyNotifyRouter().addStickyCmd(RwpCmd.QUERY_BALANCE.getValue(),validator);
        // 缓存4小时的产品信息
        getCacheManager().add(new RelativeMillisCacheStrategy(RwpCmd.QUERY_PRODUCT_INFO.getValue(), TimeUnit.HOURS, 4L, validator));
        // 缓存3分钟的汇率数据
        getCacheManager().add(new RelativeMillisCacheStrategy(RwpCmd.GET_RATE.getValue(), TimeUnit.MINUTES, 3L, validator));

    }

    @Override
    public SocketConnection createSocketConnection(final PacketFactory factory) {
        // The anonymous connection routes the library's reconnect hook to this client's
        // doReconnect, so a reconnect replays the stored login instead of only reopening the
        // socket.
        return new SocketConnection() {
            @Override
            public void bindReconnectionManager() {
                super.bindReconnectionManager();
            }

            @Override
            protected PacketFactory createPacketFactory() {
                return factory;
            }

            @Override
            public void doReconnect(SocketConnection socketConnection) {
                RwpSocketClient.this.doReconnect();
            }
        };
    }

    @Override
    protected PacketFactory createPacketFactory() {

        return new RwpPacketFactory();
    }

    @Override
    public RequestQueue createRequestQueue(AbstractBizSocket bizSocket) {
        // Requests wait in an RwpRequestQueue built around this client; the login success path
        // later removes LOGIN entries from it and runs the rest.
        return new RwpRequestQueue(bizSocket);
    }

    public void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so the client does not hold
        // a shorter-lived context such as an Activity.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 连接，不绑定重连
     */
    public Observable<JSONObject> connect(final JSONObject loginRequest) {
        // subscribeOn(io) runs the blocking connect() and the login send on an I/O thread, and
        // results and errors reach subscribers on the main thread; reconnection is not bound, and
        // a manager bound earlier is unbound.
        return connect(loginRequest, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public Observable<JSONObject> connectAndStartWatch(final JSONObject loginRequest) {
        // Same as connect but binds the reconnection manager, so a failed socket connect or a
        // later drop leads to doReconnect with the stored login.
        return connect(loginRequest, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * @param fromReconnect true代表后续会触发重连
     */
    private Observable<JSONObject> connect(final JSONObject loginRequest, final boolean fromReconnect) {
        // Nothing runs until subscription, and each subscriber repeats the whole connect and login
        // sequence.
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
                // 标记连接中，去除连接成功标志
                mFlags |= 4;
                // Example: with mFlags 0x12 (logged in plus conflict) these lines give 0x16 and
                // then 0x14, so callers see a login in progress and no longer logged in.
                mFlags &= ~2;
                mLoginParams = loginRequest;

                // Only a switch from watch mode to plain mode unbinds; mFromReconnect changes only
                // after a successful login, so a failed plain connect leaves the earlier watch
                // mode recorded.
                if (mFromReconnect && !fromReconnect) {
                    // 改成非重连
                    getSocketConnection().unbindReconnectionManager();
                }

                if (fromReconnect) {
                    // Bound before connecting so the failure branch below can trigger a reconnect.
                    getSocketConnection().bindReconnectionManager();
                }

                try {
                    connect(); // 同步方式调用，连接失败时抛出异常
                } catch (Exception e) {
                    e.printStackTrace();
                    // In watch mode a failed socket connect asks the reconnection manager for
                    // another attempt, while this subscriber still receives the error.
                    if (fromReconnect) {
                        getSocketConnection().triggerReconnect();
                    }
                    emitter.onError(e);
                    return;
                }
                //  清除认证之前的所有请求
                getSocketConnection().clearWriteQuete();

                // The login packet is tagged with this client and carries the login JSON as its
                // UTF-8 body; buildRequestContext adds flags 0x80 and 0x20 to its context.
                Request request = new Request.Builder()
                        .tag(RwpSocketClient.this)
                        .command(RwpCmd.LOGIN.getValue())
                        .utf8body(loginRequest.toString())
                        .build();

                RwpSocketClient.this.request(request, new ResponseHandler() {
                    @Override
                    public void sendSuccessMessage(int command, ByteString requestBody, Packet packet) {
                        try {
                            JSONObject jsonObject = new JSONObject(packet.getContent());
                            if (ProtocolUtil.isSuccessResponse(jsonObject) ) {
                                // 去除掉loading
                                mFlags &=  ~4;

                                // 去除掉code为16时设置的标志
                                mFlags &= ~8;
                                // 去除掉其他设备登录标志
                                mFlags &= ~0x10;
                                // 标记连接成功
                                mFlags |= 2;
                                // connectAndStartWatch and doReconnect both pass true, so only a
                                // plain connect empties cached responses such as product info and
                                // rates.
                                if (!fromReconnect) {
                                    // 重连后不再清除请求缓存
                                    getCacheManager().removeAll();
                                }

                                // Recorded only on success, so the next connect call compares
                                // against the mode of the last working login.
                                mFromReconnect = fromReconnect;
                                // Heartbeats start only after authentication, and each one sent
                                // arms the watchdog.
                                getSocketConnection().startHeartBeat();
                                LogUtils.d("Connect success....");


                                // Order matters: subscribers see the response before onAuthSuccess
                                // runs, onComplete follows, and only then are queued requests
                                // released.
                                emitter.onNext(jsonObject);
                                onAuthSuccess(jsonObject);
                                emitter.onComplete();

                                //连接回调完后处理其他未进行的请求
                                Collection<RequestContext> requestContexts = requestQueue.getRequestContext(
                                        new RequestQueue.Filter() {
                                            @Override
                                            public boolean filter(RequestContext requestContext) {
                                                return requestContext.getRequestCommand() == RwpCmd.LOGIN.getValue();
                                            }
                                        });
                                requestQueue.removeRequestContexts(requestContexts);
                                requestQueue.executeAllRequestContext();
                            }else{
                                // 去除掉loading
                                mFlags &=  ~4;

                                // A non-success response clears only the loading bit, so bit 2
                                // stays off; the error carries the server message and result code
                                // read by ProtocolUtil.
                                emitter.onError(new ApiException(ProtocolUtil.getErrorMsg(jsonObject),
                                        ProtocolUtil.getResCode(jsonObject) ));
                                emitter.onComplete();
                            }
                        } catch (JSONException e) {
                            // Unparseable response content is rethrown unchecked from the response
                            // callback rather than passed to the emitter.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void sendFailureMessage(int command, Throwable throwable) {
                        // 去除掉loading
                        mFlags &=  ~4;

                        LogUtils.e("login sendFailureMessage: " + throwable.getMessage());
                        // Transport failures of the login request reach the subscriber unchanged,
                        // and the logged-in bit stays cleared.
                        emitter.onError(throwable);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * 连接成功回调，比如第一次连接时，请求某些数据，用于这种场景
     */
    protected void onAuthSuccess(JSONObject jsonObject) {

    }

    @Override
    public void doReconnect() {
        // Without a stored login there is nothing to replay; otherwise the login runs on the
        // calling thread, because this subscription applies no schedulers.
        if (mLoginParams == null) {
            return;
        }

        // 标记重连中
        mFlags |= 1;

        // 触发重连
        connect(mLoginParams, true).subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final JSONObject jsonObject) {
                        // Bit 1 is cleared inside the runnable, so it stays set until
                        // onReconnectSuccess runs it; if an override never runs it, getFlags keeps
                        // reporting reconnecting.
                        onReconnectSuccess(new Runnable() {
                            @Override
                            public void run() {
                                mFlags &= ~1;
                                LogUtils.d(TAG, "reconnect success: " +jsonObject);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed attempt clears bit 1; when the socket connect itself failed,
                        // the connect path has already asked the reconnection manager for another
                        // try.
                        mFlags &= ~1;
                        LogUtils.d(TAG, "reconnect fail");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 子类可在该方法中完成重连后的处理，再执行afterReconnectProcess
     * @param afterReconnectProcess 重连成功后的处理，需要重连成功后再处理的时候加入到此Runnable中
     */
    protected void onReconnectSuccess(Runnable afterReconnectProcess) {
        // The default runs the post-reconnect step at once; an override may defer it, and bit 1 is
        // cleared only when it finally runs.
        afterReconnectProcess.run();
    }


    /**
     * Java runs field initializers before the constructor body, so this runnable exists before the
     * packet listener can post it, although it is declared later.
     */
    private Runnable mHeartBeatTraceRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "1分钟没收到心跳包响应断开连接");
            if (getSocketConnection() != null) {
                // Reports the silence as a socket read/write error, so the connection's own error
                // handling takes over.
                getSocketConnection().handleReadWriteError(new SocketException("not recevie HEARTBEAT"));
            }
        }
    };

    public Handler getHandler() {
        return mHandler;
    }

    public int getFlags() {
        // Returns the raw bit set; test it with masks, for example (getFlags() & 2) != 0 for
        // logged in.
        return mFlags;
    }

    @Override
    protected RequestContext buildRequestContext(Request request, ResponseHandler responseHandler) {
        RequestContext requestContext = super.buildRequestContext(request, responseHandler);
        // Example: a LOGIN context with flags 0x1 ends with 0x1 | 0x80 | 0x20 = 0xA1; existing
        // bits are kept and only these are added.
        if (request.command() == RwpCmd.LOGIN.getValue()) {
            int newFlags = 0;
            newFlags |= 0x80;
            newFlags |= 0x20;
            newFlags |= requestContext.getFlags();
            requestContext.setFlags(newFlags);
        }

        // Cash and coupon buys get 0x80 and 0x100 added the same way; the two ifs never both
        // apply, since a request has a single command.
        if (request.command() == RwpCmd.CASH_BUY.getValue() || request.command() == RwpCmd.COUPON_BUY.getValue()) {
            int newFlags = 0;
            newFlags |= 0x80;
            newFlags |= 0x100;
            newFlags |= requestContext.getFlags();
            requestContext.setFlags(newFlags);
        }

        return requestContext;
    }

    @Override
    protected RequestContext obtainRequestContext(Request request, Packet sendPacket, ResponseHandler responseHandler) {
        // Each context is an RwpAndroidBizSocket given this client's Handler, so it posts to the
        // thread that Handler is bound to.
        return new RwpAndroidBizSocket(request, sendPacket, responseHandler, mHandler);
    }
}
