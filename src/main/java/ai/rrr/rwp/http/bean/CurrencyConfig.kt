package ai.rrr.rwp.http.bean

import java.util.ArrayList

//公共币种配置
data class CurrencyConfig(
    val base: ArrayList<String>,//上币即开的下单币种
    val main: ArrayList<String>,//主流币+人气币
    val plat: ArrayList<String>,//平台币
)
