package ai.rrr.rwp.utils

import java.io.IOException

/**
 * Tells the vendor system the app runs on, to pick that vendor's push service. MIUI and EMUI are
 * recognised by their version properties; each is read once.
 */
object Rom {

    private val miui: Boolean by lazy { getProp("ro.miui.ui.version.name").isNotEmpty() }

    private val emui: Boolean by lazy { getProp("ro.build.version.emui").isNotEmpty() }

    fun isMiui(): Boolean = miui

    fun isEmui(): Boolean = emui

    /**
     * The system property's value through getprop; "" when it is unset or cannot be read.
     */
    private fun getProp(name: String): String = try {
        Runtime.getRuntime().exec(arrayOf("getprop", name)).inputStream.bufferedReader()
            .use { it.readLine() ?: "" }.trim()
    } catch (e: IOException) {
        ""
    }
}
