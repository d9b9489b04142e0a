package rwp.user.Util

object CheckUtil {

    // 大陆手机号：1 开头共 11 位数字
    private val PHONE = Regex("^1\\d{10}$")

    private val EMAIL = Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")

    /**
     * 账号是否为手机号或邮箱，例如 13812345678、name@mail.example 为 true，12345 为 false。
     */
    fun checkPhoneEmail(account: String): Boolean {
        return PHONE.matches(account) || EMAIL.matches(account)
    }
}
