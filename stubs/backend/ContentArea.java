/*
 * Part of the backend stand-in (see BackendServer). The content jobs 37-43: news, web pages, live room, messages, FAQ, support chat.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.intOf;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;
import static backend.BackendServer.resp;
import static backend.BackendServer.round2;
import static backend.BackendServer.str;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * News of three kinds (flash news, type 5, written from the price moves and pushed on the quote
 * WebSocket as mtype 1007; daily reviews, type 3; FAQ entries, type 6), the analysts' daily views
 * of the news tab, the message centre (notices of big moves, with route_json, and an unread count),
 * the live room's long/short counts and the support chat on the trading socket (26001-26054, the
 * agent's answers pushed as 26501).
 */
final class ContentArea implements Area {
    static final int PAGE = 10;
    /** A flash news item every this many seconds. */
    static final int FLASH_EVERY = 10;
    /** A move of at least this (a fraction) makes a flash news item a highlight and a notice. */
    static final double BIG_MOVE = 0.01;
    static final int TYPE_REVIEW = 3, TYPE_FLASH = 5, TYPE_FAQ = 6;
    static final String KF_ID = "kf001", KF_NAME = "service01", KF_NICK = "在线客服";
    static final String STATIC = "http://" + BackendServer.HOST + ":" + BackendServer.HTTP_PORT + "/static/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String[] ANALYSTS = {"链上观察", "量化小王", "老K看盘"};

    private final BackendServer server;
    /** Every news item of types 3 and 5, oldest first; publishDate is distinct. */
    private final List<Map<String, Object>> news = new ArrayList<>();
    private final List<Map<String, Object>> faq = new ArrayList<>();
    /** Per news id: device (or uid) to see_type, 1 bullish ("see_more"), 2 bearish ("see_null"). */
    private final Map<Integer, Map<String, Integer>> votes = new HashMap<>();
    /** Per comment id of the analysts' views: uid to 1 (praise) or 2 (tread). */
    private final Map<String, Map<String, Integer>> opinions = new HashMap<>();
    /** Notices of big moves for every user; handed to each account's messages when it next asks. */
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<BackendServer.Account, Integer> delivered = new HashMap<>();
    private final Map<BackendServer.Account, Integer> readUpTo = new HashMap<>();
    /** Support chat per user: the customer's (msgtype 0) and the agent's (msgtype 1) messages. */
    private final Map<BackendServer.Account, List<Map<String, Object>>> chats = new HashMap<>();
    private final Set<BackendServer.Account> imOpen = new HashSet<>();
    /** Answers due: [account, due second, the customer's message]. */
    private final List<Object[]> pendingAnswers = new ArrayList<>();
    private int nextNewsId = 1;
    private int nextMsgId = 1;
    private long lastFlash;
    private double lastFlashPrice;

    ContentArea(BackendServer server) {
        this.server = server;
        long now = BackendServer.now();
        seedReviews(now);
        seedFlashes(now);
        String[][] questions = {
                {"如何充值？", "在“资产”页点“充值”，选择币种后向显示的地址转账，到账后余额自动增加。"},
                {"如何提币？", "在“资产”页点“提币”，填写地址和数量并输入资金密码，审核后到账。"},
                {"手续费怎么算？", "开仓时按成交金额收取手续费，平仓不再收取，具体费率见下单页。"},
                {"什么是强平？", "持仓亏损达到保证金的设定比例时，系统会按市价平仓以防穿仓。"},
                {"如何实名认证？", "在“我的”页进入“实名认证”，上传证件照片，审核通过后即完成。"},
                {"忘记密码怎么办？", "在登录页点“忘记密码”，用手机验证码重设登录密码。"}};
        for (String[] q : questions) {
            faq.add(map("id", nextNewsId++, "title", q[0], "content", q[1], "first", faq.size() < 3));
        }
    }

    // ------------------------------------------------------------------ seed, from the prices

    private void seedReviews(long now) {
        for (BackendServer.Product p : server.market.products.values()) {
            List<double[]> days = p.bars("day");
            for (int i = Math.max(1, days.size() - 30); i < days.size() - 1; i++) {
                double[] d = days.get(i);
                double change = (d[4] - d[1]) / d[1] * 100;
                double range = (d[2] - d[3]) / d[1] * 100;
                String day = Instant.ofEpochSecond((long) d[0]).atZone(BackendServer.ZONE).toLocalDate().toString();
                long at = (long) d[0] + 9 * 3600 + 60L * indexOf(p);
                addNews(TYPE_REVIEW, at, p.name + " 日评：" + day + " 收于 " + fmt(d[4]) + "，" + (change >= 0 ? "涨" : "跌")
                                + String.format(Locale.ROOT, " %.2f%%", Math.abs(change)),
                        p.name + " " + day + " 开盘 " + fmt(d[1]) + "，最高 " + fmt(d[2]) + "，最低 " + fmt(d[3]) + "，收盘 "
                                + fmt(d[4]) + "，振幅 " + String.format(Locale.ROOT, "%.2f%%", range) + "。", 0, p);
            }
        }
        news.sort((a, b) -> Integer.compare(intOf(a.get("publishDate")), intOf(b.get("publishDate"))));
    }

    /** A flash item for every 30 minutes of the last day of BTC and ETH (ETH 15 minutes later). */
    private void seedFlashes(long now) {
        List<Map<String, Object>> flashes = new ArrayList<>();
        Map<String, Object> biggest = null;
        double biggestMove = -1;
        for (String symbol : Arrays.asList("btc", "eth")) {
            BackendServer.Product p = server.market.product(symbol);
            int offset = symbol.equals("btc") ? 0 : 15;
            List<double[]> m = p.minutes;
            for (int i = m.size() - 1 - 24 * 60 + offset; i + 30 < m.size(); i += 30) {
                if (i < 0) {
                    continue;
                }
                double from = m.get(i)[4], to = m.get(i + 30)[4];
                Map<String, Object> n = flash(p, (long) m.get(i + 30)[0], from, to, "30 分钟");
                flashes.add(n);
                double move = Math.abs(to - from) / from;
                if (move > biggestMove) {
                    biggestMove = move;
                    biggest = n;
                }
            }
        }
        if (biggest != null) {
            biggest.put("highlight", 1);
        }
        flashes.sort((a, b) -> Integer.compare(intOf(a.get("publishDate")), intOf(b.get("publishDate"))));
        for (Map<String, Object> n : flashes) {
            n.put("id", nextNewsId++);
            news.add(n);
            if (intOf(n.get("highlight")) == 1) {
                notice(n);
            }
        }
        lastFlash = now;
        lastFlashPrice = server.market.product("btc").price;
    }

    private Map<String, Object> flash(BackendServer.Product p, long at, double from, double to, String span) {
        double change = (to - from) / from * 100;
        String dir = change >= 0 ? "上涨" : "下跌";
        String pct = String.format(Locale.ROOT, "%.2f%%", Math.abs(change));
        return item(TYPE_FLASH, at, p.name + " " + span + dir + " " + pct + "，现报 " + fmt(to) + " USDT",
                p.name + " 过去 " + span + "由 " + fmt(from) + " " + dir + "至 " + fmt(to) + " USDT，" + (change >= 0 ? "涨" : "跌")
                        + "幅 " + pct + "。", Math.abs(change) / 100 >= BIG_MOVE ? 1 : 0, p);
    }

    private Map<String, Object> item(int type, long at, String title, String content, int highlight, BackendServer.Product p) {
        return map("id", 0, "type", type, "title", title, "publishDate", (int) at, "content", content,
                "coverImgIds", new ArrayList<>(Arrays.asList(STATIC + "news/" + p.symbol + ".png")),
                "originName", "RWP 快讯", "highlight", highlight, "see_more", "0", "see_null", "0");
    }

    private void addNews(int type, long at, String title, String content, int highlight, BackendServer.Product p) {
        Map<String, Object> n = item(type, at, title, content, highlight, p);
        n.put("id", nextNewsId++);
        news.add(n);
    }

    private int indexOf(BackendServer.Product p) {
        return new ArrayList<>(server.market.products.values()).indexOf(p);
    }

    private static String fmt(double price) {
        return String.format(Locale.ROOT, "%.2f", price);
    }

    /** A notice of a big move, for the message centre of every user; opens the flash item. */
    private void notice(Map<String, Object> flash) {
        notices.add(map("type", "5", "create_time", (long) intOf(flash.get("publishDate")), "url", "",
                "title", "大行情波动", "content", flash.get("title"), "icon", "", "pic_url", "",
                "route_json", BackendServer.Json.write(map("route", "timeNews", "id", String.valueOf(flash.get("id"))))));
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public Map<String, Object> api(String path, Map<String, String> form, BackendServer.Account user) {
        switch (path) {
            case "site/news":
                return newsList(form);
            case "site/short-news-detail":
            case "site/news-detail": {
                Map<String, Object> n = newsById(form.get("id"));
                return n == null ? fail(1, "资讯不存在") : ok(n);
            }
            case "site/see":
                return see(form, user);
            case "site/list":
                return community(form.get("next_date"));
            case "community/operating":
                return operate(form, user);
            case "user/notify":
            case "user/notify-read":
            case "user/notify-unread-num":
                return user == null ? fail(1, "请先登录") : messages(path, form, user);
            default:
                return null;
        }
    }

    private Map<String, Object> newsList(Map<String, String> form) {
        int type = form.get("type") == null ? 4 : intOf(form.get("type"));
        if (type == TYPE_FAQ) {
            List<Object> list = new ArrayList<>();
            boolean firstPage = "1".equals(form.get("show_in_first_page"));
            for (Map<String, Object> q : faq) {
                if (!firstPage || Boolean.TRUE.equals(q.get("first"))) {
                    list.add(map("id", q.get("id"), "title", q.get("title"), "content", q.get("content")));
                }
            }
            return ok(map("list", list, "count", list.size()));
        }
        // first_id (or a last_id of 1): the newest page; a last_id: the page before that publishDate.
        long before = form.get("last_id") == null || "1".equals(form.get("last_id")) ? Long.MAX_VALUE : Long.parseLong(form.get("last_id"));
        List<Object> list = new ArrayList<>();
        for (int i = news.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Map<String, Object> n = news.get(i);
            if (intOf(n.get("type")) == type && intOf(n.get("publishDate")) < before) {
                list.add(n);
            }
        }
        return ok(map("list", list));
    }

    private Map<String, Object> newsById(String id) {
        if (id == null || !id.matches("\\d+")) {
            return null;
        }
        for (Map<String, Object> n : news) {
            if (intOf(n.get("id")) == Integer.parseInt(id)) {
                return n;
            }
        }
        return null;
    }

    private Map<String, Object> see(Map<String, String> form, BackendServer.Account user) {
        Map<String, Object> n = newsById(form.get("news_id"));
        if (n == null) {
            return fail(1, "资讯不存在");
        }
        int seeType = form.get("see_type") == null ? 1 : intOf(form.get("see_type"));
        if (seeType != 1 && seeType != 2) {
            return fail(1, "参数错误");
        }
        String device = form.get("device");
        String voter = device != null && !device.isEmpty() ? device : user != null ? user.uid : null;
        if (voter == null) {
            return fail(1, "参数错误");
        }
        Map<String, Integer> v = votes.computeIfAbsent(intOf(n.get("id")), k -> new HashMap<>());
        v.put(voter, seeType);
        int more = 0, none = 0;
        for (int t : v.values()) {
            if (t == 1) {
                more++;
            } else {
                none++;
            }
        }
        n.put("see_more", String.valueOf(more));
        n.put("see_null", String.valueOf(none));
        return ok(map("list", new ArrayList<>()));
    }

    /** The analysts' views of one day (yyyyMMdd): one every 3 hours, on the BTC move of the 3 hours before. */
    private Map<String, Object> community(String nextDate) {
        LocalDate day;
        try {
            day = LocalDate.parse(nextDate == null ? "" : nextDate, DAY);
        } catch (RuntimeException e) {
            return fail(1, "日期格式错误");
        }
        BackendServer.Product p = server.market.product("btc");
        long now = BackendServer.now();
        long start = day.atStartOfDay(BackendServer.ZONE).toEpochSecond();
        List<double[]> m = p.minutes;
        double open = 0, close = 0;
        List<Object> comments = new ArrayList<>();
        int more = 0, flat = 0, less = 0;
        for (double[] bar : m) {
            if (bar[0] < start || bar[0] >= start + 86400) {
                continue;
            }
            if (open == 0) {
                open = bar[1];
            }
            close = bar[4];
            long t = (long) bar[0];
            if ((t - start) % (3 * 3600) != 0) {
                continue;
            }
            double before = priceAt(m, t - 3 * 3600, bar[1]);
            double change = (bar[4] - before) / before;
            int flag = change > 0.001 ? 1 : change < -0.001 ? 2 : 3;
            if (flag == 1) {
                more++;
            } else if (flag == 2) {
                less++;
            } else {
                flat++;
            }
            String id = day.format(DAY) + "-" + (t - start) / 3600;
            int[] counts = counts(id);
            comments.add(0, map("id", id, "name", ANALYSTS[comments.size() % ANALYSTS.length],
                    "content", "BTC 近 3 小时由 " + fmt(before) + " 到 " + fmt(bar[4]) + "，"
                            + (flag == 1 ? "看多，回踩可轻仓做多。" : flag == 2 ? "看空，反弹可轻仓做空。" : "横盘，观望为主。"),
                    "publish_time", t, "praise_nums", counts[0], "tread_nums", counts[1], "state", 1, "flag", flag,
                    "now_praise", fmt(p.price)));
        }
        if (open == 0 || start > now) {
            return ok(map("date", day.format(DAY), "comment", new ArrayList<>()));
        }
        return ok(map("date", day.format(DAY), "open_price_e2", round2(open * 100), "close_price_e2", round2(close * 100),
                "current_price_e2", round2(p.price * 100), "more", more, "flat", flat, "less", less, "comment", comments));
    }

    private static double priceAt(List<double[]> m, long t, double otherwise) {
        for (double[] bar : m) {
            if ((long) bar[0] == t) {
                return bar[4];
            }
        }
        return otherwise;
    }

    private int[] counts(String commentId) {
        int praise = 0, tread = 0;
        for (int t : opinions.getOrDefault(commentId, new HashMap<>()).values()) {
            if (t == 1) {
                praise++;
            } else {
                tread++;
            }
        }
        return new int[]{praise, tread};
    }

    /** Praise (1) or tread (2) a view; the same again takes it back. */
    private Map<String, Object> operate(Map<String, String> form, BackendServer.Account user) {
        if (user == null) {
            return fail(1, "请先登录");
        }
        String id = form.get("id");
        int type = intOf(form.get("type"));
        if (id == null || !id.matches("\\d{8}-\\d+") || (type != 1 && type != 2)) {
            return fail(1, "参数错误");
        }
        Map<String, Integer> o = opinions.computeIfAbsent(id, k -> new HashMap<>());
        if (Integer.valueOf(type).equals(o.get(user.uid))) {
            o.remove(user.uid);
        } else {
            o.put(user.uid, type);
        }
        int[] c = counts(id);
        Integer mine = o.get(user.uid);
        return ok(map("praise_nums", c[0], "tread_nums", c[1], "is_praise", Integer.valueOf(1).equals(mine),
                "is_tread", Integer.valueOf(2).equals(mine)));
    }

    private Map<String, Object> messages(String path, Map<String, String> form, BackendServer.Account user) {
        deliver(user);
        int read = readUpTo.getOrDefault(user, 0);
        switch (path) {
            case "user/notify-read": {
                int max = read;
                for (Map<String, Object> m : user.messages) {
                    max = Math.max(max, intOf(m.get("id")));
                }
                readUpTo.put(user, max);
                return ok(null);
            }
            case "user/notify-unread-num": {
                int unread = 0;
                for (Map<String, Object> m : user.messages) {
                    if (intOf(m.get("id")) > read) {
                        unread++;
                    }
                }
                return ok(map("count", String.valueOf(unread), "type", "5", "url", "", "isShow", unread > 0));
            }
            default: { // user/notify: newest first, PAGE a page, before last_id
                int before = form.get("last_id") == null ? Integer.MAX_VALUE : intOf(form.get("last_id"));
                List<Map<String, Object>> all = new ArrayList<>(user.messages);
                all.sort((a, b) -> Integer.compare(intOf(b.get("id")), intOf(a.get("id"))));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : all) {
                    if (intOf(m.get("id")) < before && list.size() < PAGE) {
                        list.add(m);
                    }
                }
                return ok(map("list", list));
            }
        }
    }

    /** Hands the notices that the account has not had yet to its messages. */
    private void deliver(BackendServer.Account user) {
        int from = delivered.getOrDefault(user, 0);
        for (int i = from; i < notices.size(); i++) {
            int max = 0;
            for (Map<String, Object> m : user.messages) {
                max = Math.max(max, intOf(m.get("id")));
            }
            Map<String, Object> m = new LinkedHashMap<>(notices.get(i));
            m.put("id", max + 1);
            user.messages.add(m);
        }
        delivered.put(user, notices.size());
    }

    // ------------------------------------------------------------------ trading socket

    @Override
    public Map<String, Object> trade(BackendServer.TradeSession s, int cmd, Map<String, Object> req) {
        switch (cmd) {
            case 17001: // the long and short order counts of all users (live room)
                return buyAndSell();
            case 26001: case 26002: case 26003: case 26051: case 26052: case 26053: case 26054:
                return s.user == null ? resp(1, "请先登录", null) : im(s.user, cmd, req);
            default:
                return null;
        }
    }

    private Map<String, Object> buyAndSell() {
        int buy = 0, sell = 0;
        for (BackendServer.Account a : server.usersByMobile.values()) {
            for (Map<String, Object> o : a.orders) {
                if ("2".equals(str(o.get("bsflag")))) {
                    buy++;
                } else {
                    sell++;
                }
            }
        }
        return resp(0, "", map("buycount", buy, "sellcount", sell));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> im(BackendServer.Account user, int cmd, Map<String, Object> req) {
        List<Map<String, Object>> chat = chats.computeIfAbsent(user, k -> new ArrayList<>());
        switch (cmd) {
            case 26051: // open: the agent (a recharge agent for the recharge pages) and the history
                imOpen.add(user);
                for (Map<String, Object> m : chat) {
                    m.put("state", 1);
                }
                return resp(0, "", session(chat, Arrays.asList(1, 2, 8).contains(intOf(req.get("page"))) ? 1 : 0));
            case 26002:
                return resp(0, "", session(chat, 0));
            case 26052:
                imOpen.remove(user);
                return resp(0, "", null);
            case 26053:
                return resp(0, "", null);
            case 26054: {
                int unread = 0;
                for (Map<String, Object> m : chat) {
                    if (intOf(m.get("msgtype")) == 1 && intOf(m.get("state")) == 0) {
                        unread++;
                    }
                }
                return resp(0, "", map("count", unread));
            }
            case 26003: {
                for (Map<String, Object> m : chat) {
                    if (intOf(m.get("msgid")) == intOf(req.get("id"))) {
                        m.put("state", intOf(req.get("state")));
                        return resp(0, "", null);
                    }
                }
                return resp(1, "消息不存在", null);
            }
            default: { // 26001 send: stored, answered by the agent a second later (push 26501)
                Map<String, Object> msg = req.get("msg") instanceof Map ? (Map<String, Object>) req.get("msg") : null;
                String content = msg == null ? null : str(msg.get("content"));
                int type = msg == null ? 0 : intOf(msg.get("type"));
                if (content == null || content.isEmpty()) {
                    return resp(1, "消息不能为空", null);
                }
                if (type != 1 && type != 2) {
                    return resp(1, "不支持的消息类型", null);
                }
                Map<String, Object> m = message(0, type, content);
                m.put("state", 1);
                chat.add(m);
                pendingAnswers.add(new Object[]{user, BackendServer.now() + 1, m});
                return resp(0, "", m);
            }
        }
    }

    private Map<String, Object> session(List<Map<String, Object>> chat, int kftype) {
        List<Map<String, Object>> last = chat.subList(Math.max(0, chat.size() - 50), chat.size());
        return map("kfid", KF_ID, "kfname", KF_NAME, "kfnick", KF_NICK, "kfheadimg", STATIC + "im/kf.png",
                "kftype", kftype, "msg", "您好，请问有什么可以帮您？", "kfwxaccount", "", "datas", new ArrayList<>(last),
                "totalcount", chat.size());
    }

    private Map<String, Object> message(int orientation, int type, String content) {
        return map("msgid", nextMsgId++, "msgtype", orientation, "kf", KF_NAME, "kfname", KF_NAME, "kfnick", KF_NICK,
                "kfheadimg", STATIC + "im/kf.png",
                "msg", map("type", type, "content", content, "kfwxaccount", null, "kfwxurl", null),
                "msgtime", (int) BackendServer.now());
    }

    /** The agent's answer: the FAQ entry whose question shares a word with the message, else a receipt. */
    @SuppressWarnings("unchecked")
    private String answer(Map<String, Object> asked) {
        Map<String, Object> msg = (Map<String, Object>) asked.get("msg");
        if (intOf(msg.get("type")) == 2) {
            return "已收到您发送的图片，客服正在查看。";
        }
        String text = str(msg.get("content"));
        for (Map<String, Object> q : faq) {
            String title = str(q.get("title")).replaceAll("[如何？怎么办算什么是]", "");
            for (int i = 0; i + 2 <= title.length(); i++) {
                if (text.contains(title.substring(i, i + 2))) {
                    return q.get("title") + " " + q.get("content");
                }
            }
        }
        return "已收到您的消息“" + text + "”，客服将尽快为您处理。";
    }

    // ------------------------------------------------------------------ ticks

    @Override
    @SuppressWarnings("unchecked")
    public void tick(long now) {
        for (int i = 0; i < pendingAnswers.size(); i++) {
            Object[] a = pendingAnswers.get(i);
            if ((long) a[1] > now) {
                continue;
            }
            pendingAnswers.remove(i--);
            BackendServer.Account user = (BackendServer.Account) a[0];
            Map<String, Object> reply = message(1, 1, answer((Map<String, Object>) a[2]));
            reply.put("state", 0);
            chats.computeIfAbsent(user, k -> new ArrayList<>()).add(reply);
            server.push(user, 26501, reply);
        }
        if (now - lastFlash >= FLASH_EVERY) {
            BackendServer.Product p = server.market.product("btc");
            Map<String, Object> n = flash(p, now, lastFlashPrice, p.price, FLASH_EVERY + " 秒");
            n.put("id", nextNewsId++);
            news.add(n);
            if (intOf(n.get("highlight")) == 1) {
                notice(n);
            }
            lastFlash = now;
            lastFlashPrice = p.price;
            byte[] frame = BackendServer.Json.write(BackendServer.wsReply(1007, null, map("id", String.valueOf(n.get("id")),
                    "title", n.get("title"), "content", n.get("content"), "see_more", 0, "see_null", 0,
                    "highlight", n.get("highlight")))).getBytes(StandardCharsets.UTF_8);
            for (BackendServer.QuoteSession s : server.quoteSessions) {
                try {
                    s.frame(2, frame);
                } catch (IOException e) {
                    server.quoteSessions.remove(s);
                }
            }
        }
    }
}
