package rwp.home.widget

/**
 * 上一次公告的内容
 */
const val LAST_NEWS_MARQUEE_CONTENT = "lastNewsMarqueeContent"
