/*
 * Shared integer constants: bit flags for socket and login state, plus protocol status codes where
 * 0 means success and -1 is a client-side network error.
 */
package ai.rrr.rwp.socket.internal

//////////////////////////////////////////////////////////////
//消息标志
//////////////////////////////////////////////////////////////
const val FLAG_SOCKET_RECONNECT_PROCESS = 0x01  // 表示正在连接中

const val FLAG_SOCKET_CONNECTED = 0x02          // 表示 socket 连接上了

const val FLAG_LOGIN_PROCESS = 0x04       // 表示正在登陆中

const val FLAG_TOKEN_EXPIRE = 0x08        // token 过期

const val FLAG_LOGIN_CONFLICT = 0x10      // 登陆冲突

const val RWP_SOCKET_CODE_OK = 0//服务协议状态码

/**
 * Negative, so it cannot clash with the non-negative server codes listed here.
 */
const val RWP_SOCKET_CODE_NETWORK_ERROR = -1//自定义网络错误，客户端用

const val RWP_SOCKET_CODE_TOKEN_INVALID = 16//token过期状态码

const val RWP_SOCKET_CODE_SIGNATURE_INVALID = 110//签名无效

const val RWP_SOCKET_CODE_STOP_POSITION = 1853//止盈价格不能大于行情价

const val RWP_SOCKET_CODE_TRADE_COUNT = 1851//用户登录1分钟内被交易三次限制

const val RWP_SOCKET_CODE_TRADE_PROFIT = 1852

const val RWP_SOCKET_CODE_TRADE_PLAN_NOT_START =
        1855//计划未开启,用户进行下单操作时,计划尚未开启

const val RWP_SOCKET_CODE_FOLLOW_ONE = 1807//跟单操作只能同时进行一个品种的跟单

const val RWP_SOCKET_CODE_CLOSE_FOLLOW_ORDER_FIRST =
        1859
