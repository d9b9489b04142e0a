/*
 * Integer codes for socket event kinds, one per kind, as their comments label them: K-line data
 * and its HTTP variant, fast news, opening price, live price, snapshots, rise and fall, current
 * news, fees (plain, new and live), append, order close, and the login and logout triggers. Every
 * value is distinct and lies between 1001 and 1021, so a receiver can switch on the code.
 */
package ai.rrr.rwp.socket.ws.model;

public class WsModel {

    /**
     * K线
     **/
    public final static int KEventCode = 1002;
    /**
     * K线HTTP
     **/
    public final static int KTimeEventCode = 1001;
    /**
     * 显示快讯事件
     **/
    public final static int ShowFastNewsEventCode = 1007;

    /**
     * 开盘价
     **/
    public final static int OpenPriceEventCode = 1008;

    /**
     * 实时价格
     **/
    public final static int PriceEventCode = 1013;

    /**
     * 快照
     **/
    public final static int SnapshotEventCode = 1014;

    /**
     * 涨跌
     **/
    public final static int UpDownEventCode = 1017;

    /**
     * 当前快讯
     **/
    public final static int RedEventCode = 1018;

    /**
     * 手续费
     **/
    public final static int FeeEventCode = 1012;

    /**
     * 实时手续费
     **/
    public final static int FeeOrderEventCode = 1021;


    /**
     * 手续费(新)
     **/
    public final static int FeeNewEventCode = 1020;

    /**
     * 追加
     **/
    public final static int AppendEventCode = 1016;

    /**
     * 关闭订单
     **/
    public final static int CloseOrderEventCode = 1006;


    /**
     * 登录成功出发
     **/
    public final static int LoginTokenCode = 1004;

    /**
     * 退出登陆触发
     **/
    public final static int LoginOutCode = 1005;
}
