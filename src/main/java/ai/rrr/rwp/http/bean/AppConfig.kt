/*
 * Holds a set of configuration values in one data class: plain integers, string lists, maps keyed
 * by string and nested config objects, with no logic beyond the members Kotlin generates.
 */
package ai.rrr.rwp.http.bean

/**
 * Every property is a read-only val except spend, which can be reassigned after construction. No
 * property has a default, so each one must be supplied.
 */
data class AppConfig(
    val fee_e6: Int,
    val inmoney: List<String>,
    val lever_order: List<String>,
    val radio_e2: Int,
    val out_ratio_e2: Int,
    val sl_ratio_order: SlRatioOrder,
    val spend_order: List<String>,
    val tp_ratio_order: TpRatioOrder,
    val version_android: VersionAndroid,
    val version_ios: VersionIos,
    val cs_config: CsConfig,
    val use_otc: Int,//剥离otc1:停用 0:开启
    val inmoney_coupon: List<String>,
    val order_lever: Map<String, List<String>>,//交易类型对应杠杆
    val order_fee: Map<String, String>,//交易类型对应手续费
    val order_tp_ratio: Map<String, TpRatioOrder>,//交易类型止盈比
    val order_sl_ratio: Map<String, SlRatioOrder>,//交易类型止损比
    var spend: List<Spend>,//交易金额配置
    val grant_limit_rate: Int,//签订主协议授权的保证金占总资
    val grant_amount: Int,//子账户签订协议初始化保证金Ex:u
    val show_tp_sl: Int,//0-不显示,1-显示
    val neg_text: String,//委托单负面文字提示
    val ins_rate_text: String,//爆仓事实price百分比提示0.33|65%;0.37|70%
    val open_guess: Int,//0-不开启,1-开启
    val currency_config: CurrencyConfig,
    val partner_url: List<String>,
    val open_capital: Int, //： 是否开启资金流水开关， 1 开启 ， 0 关闭
)
