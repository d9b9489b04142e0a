/*
 * Shows an explanatory dialog for an IndexSignal on top of AlertDialog. The init block installs a
 * custom layout and two buttons whose listeners only dismiss. The description text is recolored
 * whenever the signal is assigned and again when the dialog is created, so the signal may be
 * assigned before or after show.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.chart.R
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.design.ColorService
import ai.rrr.rwp.socket.model.IndexSignal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

class ZDSignalDialog(context: Context) : AlertDialog(context) {

    /**
     * Null leaves the content untouched. The setter renders at once, which only has an effect if
     * the description view can already be found; the safe call on findViewById tolerates its
     * absence.
     */
    var indexSignal: IndexSignal? = null
        set(value) {
            field = value
            updateContent()
        }

    init {
        setView(R.layout.chart_dialog_zd_signal)
        // Both listeners call dismiss themselves, because AlertDialog skips its automatic dismiss
        // whenever a listener is supplied.
        setPositiveButton(context.resources.getString(R.string.i_known)) { dialog, _ ->
            dialog?.dismiss()
        }
        setNegativeButton(context.resources.getString(R.string.learn_more)) { dialog, _ ->
            dialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate has added the custom layout to the dialog, so a signal
        // assigned before the first show is rendered here.
        updateContent()
    }

    @SuppressLint("SetTextI18n")
    private fun updateContent() {
        val signal = this.indexSignal ?: return

        // Characters 0 to 6 and from 8 to the end are white. Only the range 6 to 8 changes: it
        // takes the profit color when isUp() holds and the loss color otherwise. The resource
        // string must be at least 8 characters long or setSpan throws. With
        // SPAN_EXCLUSIVE_INCLUSIVE, text inserted at a span's end would take that span's color.
        if (signal.isUp()) {
            val text = context.resources.getString(R.string.chart_zd_desc_up)
            val ssb = SpannableStringBuilder(text)
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)),
                    0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            ssb.setSpan(ForegroundColorSpan(ColorService.getProfitColor()),
                    6, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)),
                    8, ssb.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.tv_desc)?.text = ssb
        } else {
            val text = context.resources.getString(R.string.chart_zd_desc_down)
            val ssb = SpannableStringBuilder(text)
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)),
                    0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            ssb.setSpan(ForegroundColorSpan(ColorService.getLossColor()),
                    6, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)),
                    8, ssb.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.tv_desc)?.text = ssb
        }
    }

}
