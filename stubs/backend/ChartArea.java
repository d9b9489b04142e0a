/*
 * Part of the backend stand-in (see BackendServer). Jobs 22-24: the charts' quote and K-line endpoints, funding rates, the up/down guess game.
 *
 * Everything here is worked out from the market's bars: K-lines with their moving averages, the
 * recent trades (one per minute bar: its close, a buy when the bar closed up), the long/short
 * counts, the index signals (crossings of MA5 and MA10), and the premium rates of each 8-hour
 * block (its price change, in millionths, scaled down a hundredfold). Guesses are kept per user,
 * paid from and to the user's balance, and settled by the price when their period ends.
 */
package backend;

import static backend.BackendServer.cents;
import static backend.BackendServer.fail;
import static backend.BackendServer.intOf;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;
import static backend.BackendServer.resp;
import static backend.BackendServer.round2;
import static backend.BackendServer.str;
import static backend.BackendServer.wsReply;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ChartArea implements Area {
    /** Periods in minutes, each with its amounts (USDT) and the yield of a right guess in percent. */
    static final String[][] GUESS_PERIODS = {
            {"1", "10:80", "50:80", "100:80", "500:80"},
            {"5", "10:85", "50:85", "100:85", "500:85"},
            {"15", "10:90", "50:90", "100:90", "500:90"},
    };
    static final int GUESS_PAGE = 10;
    static final long RATE_BLOCK = 8 * 3600;
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00:00");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final BackendServer server;
    private final Map<BackendServer.Account, List<Map<String, Object>>> guesses = new HashMap<>();
    private int nextGuessId = 1;

    ChartArea(BackendServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public Map<String, Object> api(String path, Map<String, String> form, BackendServer.Account user) {
        switch (path) {
            case "api/hq/getallsnapshot.do": {
                List<Object> quotes = new ArrayList<>();
                synchronized (server.market) {
                    for (BackendServer.Product p : server.market.products.values()) {
                        quotes.add(server.market.quote(p, BackendServer.now()));
                    }
                }
                return resp(0, "", map("datas", quotes, "totalcount", quotes.size()));
            }
            case "api/hq/getmink.do":
            case "api/hq/getminline.do":
            case "api/hq/getdayk.do": {
                Map<String, Object> p = form.get("p") == null ? new HashMap<>() : BackendServer.Json.object(form.get("p"));
                if (path.endsWith("minline.do")) {
                    p.put("ktype", "1");
                } else if (path.endsWith("dayk.do")) {
                    p.put("ktype", "day");
                }
                return klines(p, null);
            }
            case "api/indexcalc/getindexsignal.do":
                return signals(form.get("p") == null ? new HashMap<>() : BackendServer.Json.object(form.get("p")), user);
            case "site/fund-rate-list":
                return rateList(form.get("currency_id"));
            case "guess/config":
                return ok(guessConfig());
            case "guess/create-order":
                return createGuess(user, form);
            case "guess/list":
                return guessList(user, form.get("page"));
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ trading socket

    @Override
    public Map<String, Object> trade(BackendServer.TradeSession s, int cmd, Map<String, Object> req) {
        switch (cmd) {
            case 13002: // today's minute line
                req.put("ktype", "1");
                return klines(req, s.symbol);
            case 13003: // minute K-lines of ktype (a number of minutes)
                return klines(req, s.symbol);
            case 25001: // index signals
                return signals(req, s.user);
            case 17001: { // long/short counts of the recent trades
                int buy = 0;
                int sell = 0;
                for (Map<String, Object> t : trades(product(str(req.get("symbol")), s.symbol), 60)) {
                    if (intOf(t.get("bsflag")) == 2) {
                        buy++;
                    } else {
                        sell++;
                    }
                }
                return resp(0, "", map("buycount", buy, "sellcount", sell));
            }
            case 17005: { // recent trades, newest first, paged
                BackendServer.Product p = product(str(req.get("symbol")), s.symbol);
                if (p == null) {
                    return resp(1, "no such product: " + req.get("symbol"), null);
                }
                int page = Math.max(1, req.get("page") == null ? 1 : intOf(req.get("page")));
                int count = req.get("count") == null ? 20 : Math.max(1, intOf(req.get("count")));
                List<Map<String, Object>> all = trades(p, page * count);
                List<Object> rows = new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * count), all.size()));
                return resp(0, "", map("datas", rows, "totalcount", rows.size()));
            }
            default:
                return null;
        }
    }

    private BackendServer.Product product(String symbol, String fallback) {
        return server.market.product(symbol != null ? symbol : fallback);
    }

    /** Resp of Datas of KLine: T in seconds, prices and averages in hundredths (the charts show them divided by 100). */
    private Map<String, Object> klines(Map<String, Object> req, String fallback) {
        BackendServer.Product p = product(str(req.get("symbol")), fallback);
        if (p == null) {
            return resp(1, "no such product: " + req.get("symbol"), null);
        }
        String ktype = req.get("ktype") == null ? "1" : str(req.get("ktype"));
        int count = req.get("count") == null ? 100 : Math.max(1, intOf(req.get("count")));
        long from = req.get("fromtime") == null ? Long.MIN_VALUE : intOf(req.get("fromtime"));
        long to = req.get("totime") == null ? Long.MAX_VALUE : intOf(req.get("totime"));
        List<double[]> bars;
        synchronized (server.market) {
            try {
                bars = new ArrayList<>(p.bars(ktype));
            } catch (NumberFormatException e) {
                return resp(1, "no such ktype: " + ktype, null);
            }
        }
        int end = 0;
        while (end < bars.size() && bars.get(end)[0] < to) {
            end++;
        }
        int start = Math.max(0, end - count);
        List<Object> lines = new ArrayList<>();
        for (int i = start; i < end; i++) {
            double[] b = bars.get(i);
            if (b[0] < from) {
                continue;
            }
            lines.add(map("T", (long) b[0], "V", cents((b[2] + b[3] + b[4]) / 3), "O", cents(b[1]), "H", cents(b[2]), "L", cents(b[3]),
                    "C", cents(b[4]), "PC", cents(i > 0 ? bars.get(i - 1)[4] : b[1]), "MA5", round2(average(bars, i, 5) * 100),
                    "MA10", round2(average(bars, i, 10) * 100), "MA30", round2(average(bars, i, 30) * 100)));
        }
        return resp(0, "", map("datas", lines, "totalcount", lines.size()));
    }

    /** The mean close of the count bars ending at i (fewer at the start). */
    static double average(List<double[]> bars, int i, int count) {
        int from = Math.max(0, i - count + 1);
        double sum = 0;
        for (int j = from; j <= i; j++) {
            sum += bars.get(j)[4];
        }
        return sum / (i - from + 1);
    }

    /** SignalDatas: where MA5 crosses MA10 on the K-lines asked for; -1 (up) when it crosses above. */
    private Map<String, Object> signals(Map<String, Object> req, BackendServer.Account user) {
        Map<String, Object> lines = klines(req, "btc");
        if (intOf(lines.get("code")) != 0) {
            return lines;
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> datas = (List<Map<String, Object>>) ((Map<String, Object>) lines.get("info")).get("datas");
        List<Object> signals = new ArrayList<>();
        for (int i = 1; i < datas.size(); i++) {
            double before = (double) datas.get(i - 1).get("MA5") - (double) datas.get(i - 1).get("MA10");
            double after = (double) datas.get(i).get("MA5") - (double) datas.get(i).get("MA10");
            if (before <= 0 && after > 0 || before >= 0 && after < 0) {
                long t = (long) datas.get(i).get("T");
                signals.add(map("time", t, "price", datas.get(i).get("C"), "signaltype", after > 0 ? -1 : 1, "klinetime", t));
            }
        }
        // Signals are for signed-in users; a visitor's trial is over.
        return resp(0, "", map("rightstatus", user != null ? "1" : "0", "id", str(req.get("symbol")),
                "ktype", str(req.get("ktype")), "datas", signals));
    }

    /** The latest trades of the product, newest first: one per minute bar, a buy (2) when it closed up. */
    private List<Map<String, Object>> trades(BackendServer.Product p, int most) {
        List<Map<String, Object>> trades = new ArrayList<>();
        if (p == null) {
            return trades;
        }
        synchronized (server.market) {
            for (int i = p.minutes.size() - 1; i >= 0 && trades.size() < most; i--) {
                double[] b = p.minutes.get(i);
                trades.add(map("id", p.symbol + "-" + (long) b[0], "bsflag", b[4] >= b[1] ? 2 : 1, "price", cents(b[4]),
                        "time", (long) b[0], "volume", b[5]));
            }
        }
        return trades;
    }

    // ------------------------------------------------------------------ quote WebSocket

    @Override
    public Map<String, Object> quote(BackendServer.QuoteSession s, int mtype, String cid, Map<String, Object> data) {
        long now = BackendServer.now();
        switch (mtype) {
            case 1012: { // long/short share and the guess yields, by currency
                Map<String, Object> byCurrency = new LinkedHashMap<>();
                for (BackendServer.Product p : server.market.products.values()) {
                    int buy = 0;
                    List<Map<String, Object>> trades = trades(p, 60);
                    for (Map<String, Object> t : trades) {
                        buy += intOf(t.get("bsflag")) == 2 ? 1 : 0;
                    }
                    int buyrate = trades.isEmpty() ? 50 : Math.round(buy * 100f / trades.size());
                    double yield = yieldOf(GUESS_PERIODS[0][0], GUESS_PERIODS[0][1].split(":")[0]) / 100.0;
                    byCurrency.put(p.name, map("buyrate", buyrate, "up_rate", yield, "down_rate", yield,
                            "up_msg", buyrate + "%用户买涨", "down_msg", (100 - buyrate) + "%用户买跌"));
                }
                return wsReply(mtype, cid, byCurrency);
            }
            case 1014: { // snapshot of each currency, prices in ten-thousandths (SnapshotEvent.toQuote divides by 100)
                Map<String, Object> byCurrency = new LinkedHashMap<>();
                synchronized (server.market) {
                    for (BackendServer.Product p : server.market.products.values()) {
                        Map<String, Object> q = server.market.quote(p, now);
                        byCurrency.put(p.name, map("ID", p.name, "T", Instant.ofEpochSecond(now).atZone(BackendServer.ZONE).format(BackendServer.TIME),
                                "C", 100 * (long) q.get("C"), "O", 100 * (long) q.get("O"),
                                "H", 100 * (long) q.get("H"), "L", 100 * (long) q.get("L")));
                    }
                }
                return wsReply(mtype, cid, byCurrency);
            }
            case 1020: { // the rate of the last 8-hour block and the one forming, and the seconds left of it
                Map<String, Object> byCurrency = new LinkedHashMap<>();
                long block = blockStart(now);
                for (BackendServer.Product p : server.market.products.values()) {
                    byCurrency.put(p.name, map("rate", rate(p, block - RATE_BLOCK), "pre_rate", rate(p, block)));
                }
                Map<String, Object> reply = wsReply(mtype, cid, byCurrency);
                reply.put("lasttime", (int) (block + RATE_BLOCK - now));
                reply.put("nowtime", now);
                return reply;
            }
            case 1021: { // the currency's latest trades, oldest first
                BackendServer.Product p = server.market.product(cid);
                if (p == null) {
                    return map("code", 1, "mtype", mtype, "error", "no such product: " + cid);
                }
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> t : trades(p, 20)) {
                    rows.add(0, map("currency_id", p.name,
                            "open_time", Instant.ofEpochSecond((long) t.get("time")).atZone(BackendServer.ZONE).format(CLOCK),
                            "close_type", intOf(t.get("bsflag")) == 2 ? 3 : 4,
                            "amount", String.format(Locale.ROOT, "%.4f", (double) t.get("volume"))));
                }
                return wsReply(mtype, cid, rows);
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ funding rates

    /** The start of the 8-hour block (0, 8 or 16 o'clock) that holds the time. */
    static long blockStart(long time) {
        ZonedDateTime t = Instant.ofEpochSecond(time).atZone(BackendServer.ZONE);
        return t.toLocalDate().atTime(t.getHour() / 8 * 8, 0).atZone(BackendServer.ZONE).toEpochSecond();
    }

    /** The rate of the block in millionths: its price change, scaled down a hundredfold; 0 before the bars. */
    int rate(BackendServer.Product p, long block) {
        double open = Double.NaN;
        double close = Double.NaN;
        synchronized (server.market) {
            for (double[] b : p.minutes) {
                if (b[0] >= block && b[0] < block + RATE_BLOCK) {
                    if (Double.isNaN(open)) {
                        open = b[1];
                    }
                    close = b[4];
                }
            }
        }
        return Double.isNaN(open) ? 0 : (int) Math.round((close - open) / open * 10000);
    }

    /** RateModel rows of the ended blocks, newest first. */
    private Map<String, Object> rateList(String currency) {
        BackendServer.Product p = server.market.product(currency);
        if (p == null) {
            return fail(1, "不支持的币种");
        }
        long first;
        synchronized (server.market) {
            first = (long) p.minutes.get(0)[0];
        }
        List<Object> rows = new ArrayList<>();
        for (long block = blockStart(BackendServer.now()) - RATE_BLOCK; block >= first; block -= RATE_BLOCK) {
            rows.add(map("id", p.name + "-" + block, "currency_id", p.name,
                    "date_time", Instant.ofEpochSecond(block + RATE_BLOCK).atZone(BackendServer.ZONE).format(HOUR),
                    "rate_e6", rate(p, block), "pre_rate_e6", block - RATE_BLOCK >= first ? rate(p, block - RATE_BLOCK) : 0));
        }
        return ok(rows);
    }

    // ------------------------------------------------------------------ the up/down guess

    private static Map<String, Object> guessConfig() {
        List<Object> config = new ArrayList<>();
        for (String[] period : GUESS_PERIODS) {
            List<Object> amounts = new ArrayList<>();
            for (int i = 1; i < period.length; i++) {
                String[] a = period[i].split(":");
                amounts.add(map("amount", a[0], "yield_rate_e2", a[1]));
            }
            config.add(map("period", period[0], "share_quota", "1", "order_amount", amounts));
        }
        return map("config", config, "share_quota", 1);
    }

    /** The yield in percent of the period and amount, or -1 when the config has no such pair. */
    static int yieldOf(String period, String amount) {
        for (String[] p : GUESS_PERIODS) {
            for (int i = 1; p[0].equals(period) && i < p.length; i++) {
                String[] a = p[i].split(":");
                if (a[0].equals(amount)) {
                    return Integer.parseInt(a[1]);
                }
            }
        }
        return -1;
    }

    private Map<String, Object> createGuess(BackendServer.Account user, Map<String, String> form) {
        if (user == null) {
            return fail(100002, "请先登录");
        }
        BackendServer.Product p = server.market.product(form.get("currency_id"));
        if (p == null) {
            return fail(1, "不支持的币种");
        }
        int flag = form.get("bs_flag") == null ? 0 : intOf(form.get("bs_flag"));
        if (flag != 1 && flag != 2) {
            return fail(1, "请选择看涨或看跌");
        }
        String period = form.get("period");
        String amount = form.get("open_amount");
        int yield = yieldOf(period, amount);
        if (yield < 0) {
            return fail(1, "请选择周期和金额");
        }
        double money = Double.parseDouble(amount);
        if (user.balance < money) {
            return fail(1, "余额不足");
        }
        user.balance = round2(user.balance - money);
        long now = BackendServer.now();
        double price;
        synchronized (server.market) {
            price = p.price;
        }
        Map<String, Object> order = map("id", String.valueOf(nextGuessId++), "bs_flag", flag, "currency_id", p.name,
                "period", period, "open_time", now, "end_time", now + Long.parseLong(period) * 60,
                "open_price_e4", Math.round(price * 10000), "open_amount_e2", Math.round(money * 100),
                "close_type", 3, "close_time", null, "close_price_e4", null, "pl_e2", 0, "yield", yield);
        guesses.computeIfAbsent(user, a -> new ArrayList<>()).add(0, order);
        return map("retCode", 0, "retMsg", "下单成功", "retData", order);
    }

    private Map<String, Object> guessList(BackendServer.Account user, String pageText) {
        if (user == null) {
            return fail(100002, "请先登录");
        }
        List<Map<String, Object>> all = guesses.getOrDefault(user, new ArrayList<>());
        int page = Math.max(1, pageText == null ? 1 : intOf(pageText));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * GUESS_PAGE; i < Math.min(all.size(), page * GUESS_PAGE); i++) {
            list.add(all.get(i));
        }
        return ok(map("count", all.size(), "page", page, "list", list));
    }

    /** Settles the guesses whose period has ended: right pays the yield, wrong loses the amount, flat refunds. */
    @Override
    public void tick(long now) {
        for (Map.Entry<BackendServer.Account, List<Map<String, Object>>> e : guesses.entrySet()) {
            for (Map<String, Object> g : e.getValue()) {
                if (intOf(g.get("close_type")) == 3 && (long) g.get("end_time") <= now) {
                    settle(e.getKey(), g, now);
                }
            }
        }
    }

    void settle(BackendServer.Account user, Map<String, Object> g, long now) {
        BackendServer.Product p = server.market.product(str(g.get("currency_id")));
        long close;
        synchronized (server.market) {
            close = Math.round(p.price * 10000);
        }
        long open = (long) g.get("open_price_e4");
        long amount = (long) g.get("open_amount_e2");
        boolean up = intOf(g.get("bs_flag")) == 2;
        long pl;
        if (close == open) {
            g.put("close_type", 6);
            pl = 0;
        } else if (close > open == up) {
            g.put("close_type", 4);
            pl = amount * intOf(g.get("yield")) / 100;
        } else {
            g.put("close_type", 5);
            pl = -amount;
        }
        g.put("close_time", now);
        g.put("close_price_e4", close);
        g.put("pl_e2", pl);
        user.balance = round2(user.balance + (amount + pl) / 100.0);
        byte[] frame = BackendServer.Json.write(wsReply(1017, null, map("id", g.get("id"), "uid", user.uid)))
                .getBytes(StandardCharsets.UTF_8);
        for (BackendServer.QuoteSession s : server.quoteSessions) {
            if (s.user == user) {
                try {
                    s.frame(2, frame);
                } catch (IOException ignored) {
                    server.quoteSessions.remove(s);
                }
            }
        }
    }
}
