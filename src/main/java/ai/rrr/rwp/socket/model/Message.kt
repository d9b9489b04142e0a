package ai.rrr.rwp.socket.model

import com.google.gson.annotations.SerializedName

/**
 {
msgid (integer):消息id ,
msg (object):消息实体 ,
msgtime (integer):消息时间（时间戳） ,
kf （string）:客服登录账号
kfnick （string）:真实用户对应的账号
kfheadimg （string）:客服头像
kfname （string）:客服用户名
msgtype (integer):消息类型：1.普通消息2跟单消息
}
 */
data class Message(
        val msgid: Int,
        @SerializedName("msgtype")
        val orientation: Int,//消息属于服务器还是客户端
        val kf: String,
        val kfname: String,
        val kfnick: String,
        val kfheadimg: String,
        val msg: Msg ,//	消息格式基类
        val msgtime: Int
                    )
