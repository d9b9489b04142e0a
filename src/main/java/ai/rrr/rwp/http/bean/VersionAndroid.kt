package ai.rrr.rwp.http.bean

//安卓版本
data class VersionAndroid(
    val apk_file_url: String,
    val constraint: Boolean,
    val new_version: String,
    val target_size: String,
    val update: String,
    val update_log: String
)
