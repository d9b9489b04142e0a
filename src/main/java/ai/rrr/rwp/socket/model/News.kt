package ai.rrr.rwp.socket.model

// 自己的新闻请求返回结果实体类

data class News(val news:String?,val url:String?)
