/*
 * Empty class with no members; instances carry no data.
 */
package ai.rrr.rwp.http.bean

class XpushResp
