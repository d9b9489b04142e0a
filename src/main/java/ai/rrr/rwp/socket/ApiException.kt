package ai.rrr.rwp.socket

// 逻辑异常
class ApiException(
        val msg: String?,
        val code: Int? = 0
) : Exception(msg)
