/*
 * Handles News replies from the socket layer. Unless isUnderReview is true, it switches to the UI
 * thread and animates the item into the fragment's news_marquee view.
 */
package rwp.home

import ai.rrr.rwp.base.utils.isUnderReview
import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.model.News
import rwp.home.widget.NewsMarqueeView

internal class TradeFragmentNewsMarqueeResponseHandler(private val factory: TradeFragmentNewsMarqueeHandlerFactory) : RwpResponseHandler<News>() {

    override fun onSuccess(command: Int, response: News) {
        if (!isUnderReview()) {
            // The view lookup runs on the UI thread, so the fragment's view must still exist then.
            factory.fragment.context.runOnUiThread {
                factory.fragment.view!!.findViewById<NewsMarqueeView>(R.id.news_marquee).animShow(response)
            }
        }
    }

}
