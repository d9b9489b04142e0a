/*
 * Extension properties that read chart extras out of an Entry's data slot, which holds either a
 * bare Int time or an EntryAddition. Any other content yields a fallback value.
 */
package ai.rrr.rwp.chart.utils

import ai.rrr.rwp.socket.model.IndexSignal
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry

/**
 * A bare Int is the time itself. Null becomes 0 through the elvis and returns 0, as does any other
 * type.
 */
val Entry.time: Int
    get() {
        val data = this.data ?: 0
        if (data is Int) {
            return data
        }
        if (data is EntryAddition) {
            return data.tradeTime
        }
        return 0
    }

val Entry.preClose: Double?
    get() {
        val data = this.data
        if (data is EntryAddition) {
            return data.preClose
        }
        return null
    }

/**
 * An EntryAddition built without this average reports 0.0; null only means the data is not an
 * EntryAddition.
 */
val Entry.ma5: Double?
    get() {
        val data = this.data
        if (data is EntryAddition) {
            return data.ma5
        }
        return null
    }

val Entry.ma10: Double?
    get() {
        val data = this.data
        if (data is EntryAddition) {
            return data.ma10
        }
        return null
    }

val Entry.ma30: Double?
    get() {
        val data = this.data
        if (data is EntryAddition) {
            return data.ma30
        }
        return null
    }

/**
 * Unlike the other getters, this one returns an empty string rather than null when there is no
 * EntryAddition.
 */
val Entry.desc: CharSequence?
    get() {
        val data = this.data
        if (data is EntryAddition) {
            return data.desc
        }
        return ""
    }

val CandleEntry.indexSignal: IndexSignal?
    get() {
        val data = this.data
        if (data is EntryAddition) {
            return data.indexSignal
        }
        return null
    }
