/*
 * Treats an http or https URI as an ordinary web page unless its host equals the APP_ROUTE_HOST
 * metadata.
 */
@file:JvmName("SchemeFilterActivityKt")

package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.base.ktx.content.metaData

import android.net.Uri

import com.blankj.utilcode.util.Utils

fun Uri.isCommonWebUrl(): Boolean {
    val appHost = Utils.getContext().metaData.getString("APP_ROUTE_HOST")
    return (scheme == "http" || scheme == "https") && host != appHost
}
