/*
 * Carries a quote and a string named nowCC as one plain mutable event object. Both fields stay
 * null unless they are set through the two-argument constructor or the setters.
 */
package rwp.quote;

import ai.rrr.rwp.socket.model.Quote;

/**
 * trade quote view repaint
 */

public class TradeQuoteViewEvent {

    private Quote quote;
    private String nowCC;

    public Quote getQuote() {
        return quote;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    public String getNowCC() {
        return nowCC;
    }

    public void setNowCC(String nowCC) {
        this.nowCC = nowCC;
    }

    public TradeQuoteViewEvent(){}

    public TradeQuoteViewEvent(Quote quote, String nowCC){
        this.quote=quote;
        this.nowCC=nowCC;
    }


}
