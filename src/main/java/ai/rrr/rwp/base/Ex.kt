package ai.rrr.rwp.base

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Short entry points for logging, a few preference flags and toasts, e.g. `Ex.Log().d("msg")`,
 * `Ex.Perference(context).getBoolean("key")`, `Ex.Toast(context).show("text")`. Static for the
 * Java callers.
 */
object Ex {

    private const val TAG = "Ex"

    @JvmStatic
    fun Log(): Logger = Logger

    @JvmStatic
    fun Perference(context: Context): Preference = Preference(context)

    @JvmStatic
    fun Toast(context: Context): Toaster = Toaster(context)

    object Logger {
        fun d(msg: String) {
            android.util.Log.d(TAG, msg)
        }

        fun e(tag: String, msg: String) {
            android.util.Log.e(tag, msg)
        }
    }

    /**
     * Flags kept in the app's default SharedPreferences.
     */
    class Preference(context: Context) {
        private val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        /** A key never written reads as false. */
        fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

        fun putBoolean(key: String, value: Boolean) {
            sp.edit().putBoolean(key, value).apply()
        }
    }

    class Toaster(private val context: Context) {
        /** Short toast. */
        fun show(text: CharSequence) {
            android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
