/*
 * Maps string keys to lists of Spend entries in one HashMap.
 */
package ai.rrr.rwp.http.bean

data class MulticurrencySpend(val spend:HashMap<String,List<Spend>>)
