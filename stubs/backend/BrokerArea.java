/*
 * Part of the backend stand-in (see BackendServer). The referral and copy-trading jobs 33-36: invitations, the agent centre, star plans.
 *
 * Invitations: site/create-url gives the agent's invitation link; a friend who registers through it
 * (site/invite-register, with an SMS code of site/send-sms) becomes the agent's friend and earns the
 * agent a grant (user/grants-list). The agent centre (TCP 27001-27011, 16131) is worked out from the
 * friends and their trades: each friend order's opening fee (the openfee of the records in
 * Account.orders, in USDT) earns the agent BONUS_RATIO percent. Amounts go out in cents, as the
 * beans read them (toYuan(2)).
 *
 * Copy trading (TCP 28001-28107, pushes 28501/28502): a user with enough closed trades opens a plan;
 * others follow it with an SMS code. A plan's held and closed positions are the star's own orders
 * (records with a closetime are closed); when they change, the star and the followers are pushed.
 * One star with a plan and a trading history is there from the start, as the demo user is.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;
import static backend.BackendServer.resp;
import static backend.BackendServer.str;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class BrokerArea implements Area {
    /** Percent of a friend's trading fee that the agent earns. */
    static final int BONUS_RATIO = 30;
    /** Cents that the agent earns for each friend who registers through the link. */
    static final long GRANT = 1000;
    /** Cents of rebate needed before the first withdrawal. */
    static final long TX_LIMIT = 1000;
    /** Cents of balance needed to follow a plan. */
    static final long PLAN_MIN_CAPITAL = 10000;
    /** Percent of the followers' profit that goes to the star. */
    static final int PLAN_SHARE_RATIO = 10;
    /** Closed trades needed to open a plan (the app tells the user: 开启计划需累计交易满3次). */
    static final int PLAN_MIN_TRADES = 3;
    static final int PAUSE_DAYS = 31;

    private final BackendServer server;
    private final Map<BackendServer.Account, Agent> agents = new HashMap<>();
    private final Map<BackendServer.Account, Plan> plans = new LinkedHashMap<>();
    private final Map<BackendServer.Account, Follow> follows = new HashMap<>();
    private int nextUid = 30001;
    private int nextOrder = 1;

    static final class Agent {
        final List<Invite> friends = new ArrayList<>();
        final Set<String> claimed = new HashSet<>();
        final Set<String> notified = new HashSet<>();
        final List<long[]> taskMoney = new ArrayList<>(); // {time, cents}
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
    }

    static final class Invite {
        final int id;
        final BackendServer.Account friend;
        final long time;

        Invite(int id, BackendServer.Account friend, long time) {
            this.id = id;
            this.friend = friend;
            this.time = time;
        }
    }

    static final class Plan {
        final BackendServer.Account star;
        int status = 1;
        long createtime;
        long pausetime;
        final Set<String> open = new HashSet<>();
        final Set<String> closed = new HashSet<>();

        Plan(BackendServer.Account star, long createtime) {
            this.star = star;
            this.createtime = createtime;
        }
    }

    static final class Follow {
        final Plan plan;
        final long createtime;
        long canceltime;

        Follow(Plan plan, long createtime) {
            this.plan = plan;
            this.createtime = createtime;
        }
    }

    BrokerArea(BackendServer server) {
        this.server = server;
        seedStar();
    }

    /** A star trader with a month of closed trades, one open position and an open plan. */
    private void seedStar() {
        BackendServer.Account star = new BackendServer.Account("20001", "13900000001");
        star.password = "123456";
        star.nickname = "量化老王";
        star.balance = 50000;
        server.usersByMobile.put(star.mobile, star);
        Random r = new Random(33);
        long now = BackendServer.now();
        for (int i = 0; i < 12; i++) {
            long open = now - (11 - i) * 86400L - 3600 * (2 + r.nextInt(6));
            double price = 30000 + r.nextInt(4000);
            double amount = 100 + r.nextInt(5) * 50;
            int lever = 10 + 10 * r.nextInt(3);
            double move = (r.nextDouble() - 0.35) * 0.02;
            Map<String, Object> o = order("btc", i % 3 == 0 ? 1 : 2, price, amount, lever, open);
            o.put("closeprice", BackendServer.round2(price * (1 + move)));
            o.put("closetime", open + 1800 + r.nextInt(7200));
            o.put("closetype", 4);
            o.put("pl", BackendServer.round2(amount * lever * move * ((int) o.get("bsflag") == 2 ? 1 : -1)));
            star.orders.add(o);
        }
        star.orders.add(order("eth", 2, 2000, 200, 20, now - 1200));
        Plan plan = new Plan(star, now - 40 * 86400L);
        remember(plan);
        plans.put(star, plan);
    }

    private Map<String, Object> order(String symbol, int bsflag, double price, double amount, int lever, long time) {
        return map("orderid", "P" + (100000 + nextOrder++), "symbol", symbol, "contractid", symbol, "bsflag", bsflag,
                "openprice", price, "openamount", amount, "openfee", BackendServer.round2(amount * lever * 0.0005),
                "lever", lever, "opentime", time, "spradio", 0, "slradio", 0, "spprice", 0, "slprice", 0, "forceprice", 0);
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public Map<String, Object> api(String path, Map<String, String> form, BackendServer.Account user) {
        switch (path) {
            case "site/create-url": {
                String id = form.getOrDefault("id", "");
                String url = "http://" + BackendServer.HOST + ":" + BackendServer.HTTP_PORT + "/static/invite.html"
                        + (id.isEmpty() ? "" : "?invite=" + id);
                return ok(map("type", form.get("typeString"), "url", url, "count", null));
            }
            case "site/invite-register":
                return inviteRegister(form.get("invite"), form.get("mobile"), form.get("code"));
            case "user/grants-list":
                return user == null ? fail(401, "请先登录") : grants(user, form.get("last_id"));
            default:
                return null;
        }
    }

    private Map<String, Object> inviteRegister(String invite, String mobile, String code) {
        BackendServer.Account agent = byUid(invite);
        if (agent == null) {
            return fail(1, "邀请链接无效");
        }
        if (mobile == null || mobile.isEmpty()) {
            return fail(1, "请输入手机号");
        }
        if (server.usersByMobile.containsKey(mobile)) {
            return fail(1, "该手机号已注册");
        }
        if (code == null || !code.equals(server.smsCodes.get(mobile))) {
            return fail(1, "验证码错误");
        }
        server.smsCodes.remove(mobile);
        BackendServer.Account friend = new BackendServer.Account(String.valueOf(nextUid++), mobile);
        server.usersByMobile.put(mobile, friend);
        Agent a = agent(agent);
        a.friends.add(new Invite(a.friends.size() + 1, friend, BackendServer.now()));
        return ok(map("uid", friend.uid));
    }

    private Map<String, Object> grants(BackendServer.Account user, String lastId) {
        Agent a = agent(user);
        int after = parse(lastId, 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Invite i : a.friends) {
            if (i.id > after && list.size() < 10) {
                list.add(map("id", i.id, "phone", masked(i.friend.mobile), "time", time(i.time), "amt", yuan(GRANT)));
            }
        }
        return ok(map("list", list, "count", a.friends.size(), "total", yuan(GRANT * a.friends.size()),
                "invite_nums", a.friends.size()));
    }

    // ---------------------------------------------------------------- TCP

    @Override
    public Map<String, Object> trade(BackendServer.TradeSession s, int cmd, Map<String, Object> req) {
        if ((cmd < 27001 || cmd > 27011) && cmd != 16131 && cmd != 16125 && (cmd < 28001 || cmd > 28005) && (cmd < 28101 || cmd > 28107)) {
            return null;
        }
        BackendServer.Account u = s.user;
        switch (cmd) {
            case 28101:
                return resp(0, "", myFollow(u));
            case 28102:
                return resp(0, "", page(planList(u), req));
            case 28103: {
                Plan p = plans.get(byUid(str(req.get("planer"))));
                return p == null ? resp(1, "计划不存在", null) : resp(0, "", starInfo(p));
            }
            case 28105:
            case 28106: {
                Plan p = plans.get(byUid(str(req.get("planer"))));
                if (p == null) {
                    return resp(1, "计划不存在", null);
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> o : p.star.orders) {
                    if (isClosed(o) == (cmd == 28106)) {
                        rows.add(0, position(o));
                    }
                }
                return resp(0, "", page(rows, req));
            }
            default:
                break;
        }
        if (u == null) {
            return resp(16, "请先登录", null);
        }
        switch (cmd) {
            case 27001:
                return resp(0, "", totalInfo(u));
            case 27002:
                return resp(0, "", dayInfo(u));
            case 27003:
                return resp(0, "", map("datas", rank(u, parse(str(req.get("tradedate")), 0)), "totalcount", 0));
            case 27004: {
                long day = parse(str(req.get("tradedate")), 0);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object[] r : rebates(u)) {
                    if (dayOf((Long) r[1]) == day) {
                        BackendServer.Account f = (BackendServer.Account) r[0];
                        rows.add(friend(f, 3, 0, (Long) r[2], (Long) r[1], (Long) r[3]));
                    }
                }
                return resp(0, "", page(rows, req));
            }
            case 27005:
                return resp(0, "", page(friendsBy(u, parse(str(req.get("data")), 1), parse(str(req.get("day")), 0),
                        parse(str(req.get("order")), 1)), req));
            case 27006: {
                long balance = balance(u);
                return resp(0, "", map("txbalance", balance, "txbalance_limit", TX_LIMIT, "txminmoney", TX_LIMIT));
            }
            case 27007: {
                List<Map<String, Object>> rows = new ArrayList<>();
                List<Invite> friends = agent(u).friends;
                for (int i = friends.size() - 1; i >= 0 && rows.size() < 5; i--) {
                    rows.add(friend(friends.get(i).friend, 1, 0, 0, friends.get(i).time, 0));
                }
                return resp(0, "", map("datas", rows, "totalcount", friends.size()));
            }
            case 27008:
                return resp(0, "", map("datas", tasks(u), "totalcount", 2));
            case 27009:
                return claim(u, str(req.get("id")));
            case 27010: {
                List<Map<String, Object>> rows = new ArrayList<>(agent(u).withdrawals);
                java.util.Collections.reverse(rows);
                return resp(0, "", page(rows, req));
            }
            case 27011:
                return resp(0, "", map("task_count", unclaimed(u)));
            case 16131:
                return withdraw(u, req);
            case 16125: // asked by the transfer-to-account screen before it hands the amount over
                if (parse(str(req.get("money")), 0) <= 0) {
                    return resp(1, "请输入正确的数量", null);
                }
                return u.kycStatus == 2 ? resp(0, "", null) : resp(1, "您提现需完成实名认证", null);
            case 28001:
                return openPlan(u);
            case 28002:
                return stopPlan(u);
            case 28003:
                return recoverPlan(u);
            case 28004:
                return follow(u, str(req.get("planer")), str(req.get("code")));
            case 28005: {
                Follow f = follows.get(u);
                if (f == null || f.canceltime != 0) {
                    return resp(1, "您当前没有跟单", null);
                }
                f.canceltime = BackendServer.now();
                return resp(0, "取消跟单成功", null);
            }
            case 28104:
                return resp(0, "", map("datas", planDetail(u, parse(str(req.get(req.containsKey("date") ? "date" : "tradedate")), 0)), "totalcount", 0));
            case 28107:
                return resp(0, "", myPlan(u));
            default:
                return resp(1, "command " + cmd + " is not served yet", null);
        }
    }

    // ---------------------------------------------------------------- the agent centre

    private Agent agent(BackendServer.Account u) {
        return agents.computeIfAbsent(u, k -> new Agent());
    }

    /** The agent's rebates, one per friend order: {friend, time, fee cents, bonus cents}. */
    private List<Object[]> rebates(BackendServer.Account u) {
        List<Object[]> rows = new ArrayList<>();
        for (Invite i : agent(u).friends) {
            for (Map<String, Object> o : i.friend.orders) {
                long fee = cents(num(o, "openfee"));
                if (fee > 0) {
                    rows.add(new Object[]{i.friend, (long) num(o, "opentime"), fee, fee * BONUS_RATIO / 100});
                }
            }
        }
        rows.sort(Comparator.comparingLong(r -> (Long) r[1]));
        return rows;
    }

    /** Bonus, grant (event) and task money earned in [from, to): {fee, bonus, event, task}. */
    private long[] earned(BackendServer.Account u, long from, long to) {
        long[] e = new long[4];
        for (Object[] r : rebates(u)) {
            if ((Long) r[1] >= from && (Long) r[1] < to) {
                e[0] += (Long) r[2];
                e[1] += (Long) r[3];
            }
        }
        for (Invite i : agent(u).friends) {
            if (i.time >= from && i.time < to) {
                e[2] += GRANT;
            }
        }
        for (long[] t : agent(u).taskMoney) {
            if (t[0] >= from && t[0] < to) {
                e[3] += t[1];
            }
        }
        return e;
    }

    private long balance(BackendServer.Account u) {
        long[] e = earned(u, 0, Long.MAX_VALUE);
        long out = 0;
        for (Map<String, Object> w : agent(u).withdrawals) {
            out += ((Number) w.get("orderusdt")).longValue();
        }
        return e[1] + e[2] + e[3] - out;
    }

    private Map<String, Object> totalInfo(BackendServer.Account u) {
        long today = dayOf(BackendServer.now());
        long[] all = earned(u, 0, Long.MAX_VALUE);
        long[] day = earned(u, today, Long.MAX_VALUE);
        int todayFriends = 0;
        for (Invite i : agent(u).friends) {
            if (i.time >= today) {
                todayFriends++;
            }
        }
        return map("balance", balance(u), "bonus_ratio", BONUS_RATIO,
                "today_amount", day[0], "today_balance", day[1] + day[2] + day[3], "today_bonus", day[1],
                "today_event", day[2], "today_fee", day[0], "today_friend", todayFriends, "today_inmoney", 0,
                "today_task", day[3],
                "total_amount", all[0], "total_balance", all[1] + all[2] + all[3], "total_bonus", all[1],
                "total_event", all[2], "total_fee", all[0], "total_friend", agent(u).friends.size(), "total_inmoney", 0,
                "total_task", all[3], "txbalance_limit", TX_LIMIT, "task_count", unclaimed(u));
    }

    /** The last seven days, oldest first. */
    private Map<String, Object> dayInfo(BackendServer.Account u) {
        long today = dayOf(BackendServer.now());
        List<Map<String, Object>> days = new ArrayList<>();
        for (int d = 6; d >= 0; d--) {
            long from = today - d * 86400L;
            long[] e = earned(u, from, from + 86400);
            int friends = 0;
            for (Invite i : agent(u).friends) {
                if (dayOf(i.time) == from) {
                    friends++;
                }
            }
            days.add(map("amount", e[0], "balance", e[1] + e[2] + e[3], "bonus", e[1], "event", e[2], "fee", e[0],
                    "friend", friends, "inmoney", 0, "task", e[3], "trade_date", from));
        }
        long[] all = earned(u, 0, Long.MAX_VALUE);
        return map("datas", days, "total_balance", all[1] + all[2] + all[3]);
    }

    private List<Map<String, Object>> rank(BackendServer.Account u, long day) {
        Map<BackendServer.Account, long[]> by = new LinkedHashMap<>();
        for (Object[] r : rebates(u)) {
            if (dayOf((Long) r[1]) == day) {
                long[] v = by.computeIfAbsent((BackendServer.Account) r[0], k -> new long[2]);
                v[0] += (Long) r[2];
                v[1] += (Long) r[3];
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        by.forEach((f, v) -> rows.add(friend(f, 3, 0, v[0], day, v[1])));
        rows.sort((a, b) -> Long.compare((Long) b.get("bonus"), (Long) a.get("bonus")));
        return rows;
    }

    /** data 1: registered, 2: deposits, 3: fees; day 0: all time, else the last so many days; order 1 descending. */
    private List<Map<String, Object>> friendsBy(BackendServer.Account u, int data, int day, int order) {
        long from = day == 0 ? 0 : dayOf(BackendServer.now()) - (day - 1) * 86400L;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Invite i : agent(u).friends) {
            if (data == 1 && i.time < from) {
                continue;
            }
            long fee = 0;
            long bonus = 0;
            for (Object[] r : rebates(u)) {
                if (r[0] == i.friend && (Long) r[1] >= from) {
                    fee += (Long) r[2];
                    bonus += (Long) r[3];
                }
            }
            rows.add(friend(i.friend, data, 0, fee, i.time, bonus));
        }
        String key = data == 1 ? "time" : data == 2 ? "inmoney" : "fee";
        rows.sort((a, b) -> Long.compare(((Number) a.get(key)).longValue(), ((Number) b.get(key)).longValue()) * (order == 2 ? 1 : -1));
        return rows;
    }

    private Map<String, Object> friend(BackendServer.Account f, int type, long inmoney, long fee, long time, long bonus) {
        return map("headimg", "", "name", f.nickname == null || f.nickname.isEmpty() ? masked(f.mobile) : f.nickname,
                "type", type, "inmoney", inmoney, "fee", fee, "time", time, "bonus", bonus, "amount", fee);
    }

    /** t1: friends registered; t2: trades of the friends. left is the progress, use 1 once claimed. */
    private List<Map<String, Object>> tasks(BackendServer.Account u) {
        Agent a = agent(u);
        int trades = 0;
        for (Invite i : a.friends) {
            trades += i.friend.orders.size();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(task(a, "t1", "邀请3位好友注册", 1, 3, Math.min(a.friends.size(), 3), 500));
        list.add(task(a, "t2", "好友累计交易5笔", 0, 5, Math.min(trades, 5), 1000));
        return list;
    }

    private Map<String, Object> task(Agent a, String id, String name, int type, int number, int left, long money) {
        return map("id", id, "left", left, "money", money, "name", name, "number", number, "total", number, "type", type,
                "use", a.claimed.contains(id) ? 1 : 0);
    }

    private int unclaimed(BackendServer.Account u) {
        int n = 0;
        for (Map<String, Object> t : tasks(u)) {
            if ((int) t.get("left") >= (int) t.get("number") && (int) t.get("use") == 0) {
                n++;
            }
        }
        return n;
    }

    private Map<String, Object> claim(BackendServer.Account u, String id) {
        for (Map<String, Object> t : tasks(u)) {
            if (t.get("id").equals(id)) {
                if ((int) t.get("use") == 1) {
                    return resp(1, "奖励已领取", null);
                }
                if ((int) t.get("left") < (int) t.get("number")) {
                    return resp(1, "任务未完成", null);
                }
                agent(u).claimed.add(id);
                agent(u).taskMoney.add(new long[]{BackendServer.now(), (Long) t.get("money")});
                return resp(0, "领取成功", map("money", t.get("money")));
            }
        }
        return resp(1, "任务不存在", null);
    }

    private Map<String, Object> withdraw(BackendServer.Account u, Map<String, Object> req) {
        long money = parse(str(req.get("money")), 0);
        if (money <= 0) {
            return resp(1, "请输入正确的金额", null);
        }
        long balance = balance(u);
        if (balance < TX_LIMIT) {
            return resp(1, "返利满" + yuan(TX_LIMIT) + "USDT才可提现", null);
        }
        if (money > balance) {
            return resp(1, "可提余额不足", null);
        }
        String code = str(req.get("code"));
        if (code == null || !code.equals(server.smsCodes.get(u.mobile))) {
            return resp(1, "验证码错误", null);
        }
        server.smsCodes.remove(u.mobile);
        long now = BackendServer.now();
        String id = "AW" + (100000 + nextOrder++);
        Map<String, Object> w = map("showid", id, "orderid", id, "code", code, "shopid", str(req.get("shopid")),
                "shoppaytype", null, "shopname", null, "shopaccount", null, "radio", null,
                "orderusdt", money, "orderrmb", String.valueOf(Math.round(money * server.market.usdtCny())),
                "createtime", String.valueOf(now), "paytype", str(req.get("payid")), "status", 1,
                "inrmb", null, "inusdt", null, "updatetime", String.valueOf(now), "oldorder", null);
        agent(u).withdrawals.add(w);
        return resp(0, "提现中", w);
    }

    // ---------------------------------------------------------------- copy trading

    private Map<String, Object> openPlan(BackendServer.Account u) {
        Plan p = plans.get(u);
        if (p != null) {
            return resp(1, p.status == 1 ? "计划已开启" : "计划已暂停，请恢复计划", null);
        }
        int closed = 0;
        double pl = 0;
        for (Map<String, Object> o : u.orders) {
            if (isClosed(o)) {
                closed++;
                pl += num(o, "pl");
            }
        }
        if (closed < PLAN_MIN_TRADES) {
            return resp(1851, "交易笔数不足", null);
        }
        if (pl <= 0) {
            return resp(1852, "盈利不足", null);
        }
        p = new Plan(u, BackendServer.now());
        remember(p);
        plans.put(u, p);
        return resp(0, "开启计划成功", null);
    }

    private Map<String, Object> stopPlan(BackendServer.Account u) {
        Plan p = plans.get(u);
        if (p == null || p.status != 1) {
            return resp(1, "计划未开启", null);
        }
        for (Map<String, Object> o : u.orders) {
            if (!isClosed(o)) {
                return resp(1853, "仅未持仓状况可暂停计划", null);
            }
        }
        p.status = 0;
        p.pausetime = BackendServer.now();
        return resp(0, "暂停计划成功", null);
    }

    private Map<String, Object> recoverPlan(BackendServer.Account u) {
        Plan p = plans.get(u);
        if (p == null || p.status != 0) {
            return resp(1, "计划未暂停", null);
        }
        if (BackendServer.now() - p.pausetime < PAUSE_DAYS * 86400L) {
            return resp(1, "暂停未满1个月不可恢复", null);
        }
        p.status = 1;
        p.pausetime = 0;
        return resp(0, "恢复计划成功", null);
    }

    private Map<String, Object> follow(BackendServer.Account u, String planer, String code) {
        BackendServer.Account star = byUid(planer);
        Plan p = plans.get(star);
        if (p == null || p.status != 1) {
            return resp(1, "该计划已停止跟单", null);
        }
        if (star == u) {
            return resp(1, "不可跟自己的计划", null);
        }
        Follow f = follows.get(u);
        if (f != null && f.canceltime == 0) {
            return resp(1807, "同一时间仅可跟单一人", null);
        }
        if (code == null || !code.equals(server.smsCodes.get(u.mobile))) {
            return resp(1, "验证码错误", null);
        }
        server.smsCodes.remove(u.mobile);
        if (u.balance * 100 < PLAN_MIN_CAPITAL) {
            return resp(1, "可用余额不足" + yuan(PLAN_MIN_CAPITAL) + "USDT", null);
        }
        follows.put(u, new Follow(p, BackendServer.now()));
        return resp(0, "跟单成功", null);
    }

    private boolean following(BackendServer.Account u, Plan p) {
        Follow f = u == null ? null : follows.get(u);
        return f != null && f.plan == p && f.canceltime == 0;
    }

    private int followers(Plan p, long at) {
        int n = 0;
        for (Follow f : follows.values()) {
            if (f.plan == p && f.createtime <= at && (f.canceltime == 0 || f.canceltime > at)) {
                n++;
            }
        }
        return n;
    }

    private List<Map<String, Object>> closed(Plan p, long from) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : p.star.orders) {
            if (isClosed(o) && num(o, "closetime") >= from) {
                list.add(o);
            }
        }
        return list;
    }

    /** {pl cents, pl ratio %, success %} of the closed orders. */
    private static double[] stats(List<Map<String, Object>> orders) {
        double pl = 0;
        double amount = 0;
        int wins = 0;
        for (Map<String, Object> o : orders) {
            pl += num(o, "pl");
            amount += num(o, "openamount");
            if (num(o, "pl") > 0) {
                wins++;
            }
        }
        return new double[]{cents(pl), amount == 0 ? 0 : BackendServer.round2(pl / amount * 100),
                orders.isEmpty() ? 0 : BackendServer.round2(wins * 100.0 / orders.size())};
    }

    private List<Map<String, Object>> planList(BackendServer.Account u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        long now = BackendServer.now();
        for (Plan p : plans.values()) {
            if (p.status != 1) {
                continue;
            }
            double[] week = stats(closed(p, now - 7 * 86400L));
            double[] month = stats(closed(p, now - 30 * 86400L));
            int lever = 0;
            for (Map<String, Object> o : p.star.orders) {
                lever = Math.max(lever, (int) num(o, "lever"));
            }
            rows.add(map("isfollow", following(u, p) ? "1" : "0", "rank", 0, "ismyplan", p.star == u ? "1" : "0",
                    "planerid", p.star.uid, "nickname", p.star.nickname, "headimg", "", "weekplratio", week[1],
                    "weeksuccess", week[2], "monthplratio", month[1], "monthsuccess", month[2], "offen", "",
                    "lever", lever, "money", PLAN_MIN_CAPITAL, "followusers", followers(p, now), "status", "1"));
        }
        rows.sort((a, b) -> Double.compare((Double) b.get("weekplratio"), (Double) a.get("weekplratio")));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", i + 1);
        }
        return rows;
    }

    private Map<String, Object> starInfo(Plan p) {
        long now = BackendServer.now();
        List<Map<String, Object>> all = closed(p, 0);
        double[] total = stats(all);
        double[] week = stats(closed(p, now - 7 * 86400L));
        double[] month = stats(closed(p, now - 30 * 86400L));
        Set<Long> days = new HashSet<>();
        int wins = 0;
        double hours = 0;
        Map<String, long[]> details = new LinkedHashMap<>();
        for (Map<String, Object> o : all) {
            days.add(dayOf((long) num(o, "opentime")));
            wins += num(o, "pl") > 0 ? 1 : 0;
            hours += (num(o, "closetime") - num(o, "opentime")) / 3600.0;
            long money = cents(num(o, "openamount"));
            int lever = (int) num(o, "lever");
            details.computeIfAbsent(money + "/" + lever, k -> new long[]{money, lever, 0})[2]++;
        }
        List<Map<String, Object>> dates = new ArrayList<>();
        long today = dayOf(now);
        for (int d = 6; d >= 0; d--) {
            long from = today - d * 86400L;
            List<Map<String, Object>> day = new ArrayList<>();
            for (Map<String, Object> o : all) {
                if (dayOf((long) num(o, "closetime")) == from) {
                    day.add(o);
                }
            }
            dates.add(map("tradedate", from, "plratio", stats(day)[1]));
        }
        List<Map<String, Object>> trades = new ArrayList<>();
        for (long[] v : details.values()) {
            trades.add(map("money", v[0], "lever", v[1], "count", v[2]));
        }
        long[] share = shares(p, 0, now + 1);
        return map("nickname", p.star.nickname, "headimg", "", "followusers", followers(p, now),
                "plshareratio", (double) PLAN_SHARE_RATIO, "status", p.status,
                "totalplshare", String.valueOf(share[0]), "todayplshare", String.valueOf(shares(p, today, now + 1)[0]),
                "datedetails", dates, "totalplratio", String.valueOf(total[1]), "totalpl", total[0],
                "successratio", String.valueOf(total[2]), "weekplratio", week[1], "weeksuccess", String.valueOf(week[2]),
                "monthplratio", String.valueOf(month[1]), "monthsuccess", String.valueOf(month[2]),
                "tradedays", days.size(), "tradecount", all.size(), "pcount", wins, "lcount", all.size() - wins,
                "acount", all.isEmpty() ? 0.0 : BackendServer.round2(hours / all.size()), "tradedetails", trades);
    }

    /** The star's share of the followers' profit on orders closed in [from, to): {share cents}. */
    private long[] shares(Plan p, long from, long to) {
        long s = 0;
        for (Map<String, Object> d : planDetailRows(p, from, to)) {
            s += (Long) d.get("plshare");
        }
        return new long[]{s};
    }

    private List<Map<String, Object>> planDetailRows(Plan p, long from, long to) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : closed(p, from)) {
            long close = (long) num(o, "closetime");
            if (close >= to) {
                continue;
            }
            int users = followers(p, (long) num(o, "opentime"));
            long pl = cents(num(o, "pl")) * users;
            rows.add(map("orderid", str(o.get("orderid")), "opentime", String.valueOf((long) num(o, "opentime")),
                    "plshare", pl > 0 ? pl * PLAN_SHARE_RATIO / 100 : 0L, "pl", (double) pl, "openusers", users,
                    "plshareratio", String.valueOf(PLAN_SHARE_RATIO)));
        }
        return rows;
    }

    private List<Map<String, Object>> planDetail(BackendServer.Account u, long date) {
        Plan p = plans.get(u);
        return p == null ? new ArrayList<>() : planDetailRows(p, date, date + 86400);
    }

    private Map<String, Object> myPlan(BackendServer.Account u) {
        Plan p = plans.get(u);
        if (p == null) {
            return map("nickname", u.nickname, "headimg", "", "followusers", 0, "plshareratio", PLAN_SHARE_RATIO,
                    "pausetime", "0", "createtime", "0", "status", -1, "totalplshare", "0", "todayplshare", "0",
                    "datedetails", new ArrayList<>(), "totalplratio", 0.0, "totalpl", 0.0, "successratio", 0.0);
        }
        long now = BackendServer.now();
        long today = dayOf(now);
        List<Map<String, Object>> dates = new ArrayList<>();
        for (int d = 6; d >= 0; d--) {
            long from = today - d * 86400L;
            dates.add(map("tradedate", from, "plshare", String.valueOf(shares(p, from, from + 86400)[0])));
        }
        double[] total = stats(closed(p, 0));
        return map("nickname", u.nickname, "headimg", "", "followusers", followers(p, now),
                "plshareratio", PLAN_SHARE_RATIO, "pausetime", String.valueOf(p.pausetime),
                "createtime", String.valueOf(p.createtime), "status", p.status,
                "totalplshare", String.valueOf(shares(p, 0, now + 1)[0]),
                "todayplshare", String.valueOf(shares(p, today, now + 1)[0]), "datedetails", dates,
                "totalplratio", total[1], "totalpl", total[0], "successratio", total[2]);
    }

    private Map<String, Object> myFollow(BackendServer.Account u) {
        Follow f = u == null ? null : follows.get(u);
        if (f == null || f.canceltime != 0) {
            return map("planerid", "", "nickname", "", "headimg", "", "status", 0, "createtime", 0, "canceltime",
                    f == null ? 0 : f.canceltime, "totalpl", 0.0, "totalplratio", 0.0, "tradecount", 0, "opetype", 0,
                    "opeinfo", null);
        }
        List<Map<String, Object>> since = new ArrayList<>();
        Map<String, Object> last = null;
        int type = 0;
        for (Map<String, Object> o : f.plan.star.orders) {
            if (num(o, "opentime") >= f.createtime) {
                since.add(o);
                if (last == null || num(o, "opentime") > num(last, isClosed(last) ? "closetime" : "opentime")) {
                    last = o;
                    type = isClosed(o) ? 3 : 1;
                }
            }
        }
        List<Map<String, Object>> closedSince = new ArrayList<>();
        for (Map<String, Object> o : since) {
            if (isClosed(o)) {
                closedSince.add(o);
            }
        }
        double[] st = stats(closedSince);
        return map("planerid", f.plan.star.uid, "nickname", f.plan.star.nickname, "headimg", "", "status", 1,
                "createtime", f.createtime, "canceltime", 0, "totalpl", st[0], "totalplratio", st[1],
                "tradecount", since.size(), "opetype", type,
                "opeinfo", last == null ? map("orderid", "", "time", String.valueOf(f.createtime), "money", 0.0,
                        "openprice", 0.0, "bsflag", 2, "lever", 0, "spratio", 0, "spprice", 0.0, "slratio", 0,
                        "slprice", 0.0, "closeprice", 0.0, "pl", 0.0, "plratio", 0.0) : openInfo(last));
    }

    private static Map<String, Object> openInfo(Map<String, Object> o) {
        double amount = num(o, "openamount");
        return map("orderid", str(o.get("orderid")),
                "time", String.valueOf((long) num(o, isClosed(o) ? "closetime" : "opentime")),
                "money", (double) cents(amount), "openprice", (double) cents(num(o, "openprice")),
                "bsflag", (int) num(o, "bsflag"), "lever", (int) num(o, "lever"), "spratio", (int) num(o, "spradio"),
                "spprice", (double) cents(num(o, "spprice")), "slratio", (int) num(o, "slradio"),
                "slprice", (double) cents(num(o, "slprice")), "closeprice", (double) cents(num(o, "closeprice")),
                "pl", (double) cents(num(o, "pl")), "plratio", amount == 0 ? 0.0 : BackendServer.round2(num(o, "pl") / amount * 100));
    }

    /** A StarPlanHoldOrder / StarPlanCloseOrder row, prices and amounts in cents. */
    private static Map<String, Object> position(Map<String, Object> o) {
        Map<String, Object> m = map("orderid", str(o.get("orderid")),
                "symbol", str(o.containsKey("symbol") ? o.get("symbol") : o.get("contractid")),
                "openamount", (double) cents(num(o, "openamount")), "openfee", (double) cents(num(o, "openfee")),
                "bsflag", String.valueOf((int) num(o, "bsflag")), "openprice", String.valueOf(cents(num(o, "openprice"))),
                "opentime", (long) num(o, "opentime"), "lever", (int) num(o, "lever"),
                "spradio", (int) num(o, "spradio"), "slradio", (int) num(o, "slradio"),
                "spprice", String.valueOf(cents(num(o, "spprice"))), "slprice", String.valueOf(cents(num(o, "slprice"))),
                "forceprice", String.valueOf(cents(num(o, "forceprice"))));
        if (isClosed(o)) {
            m.put("closetype", (int) num(o, "closetype"));
            m.put("closeprice", String.valueOf(cents(num(o, "closeprice"))));
            m.put("closetime", (long) num(o, "closetime"));
            m.put("pl", (double) cents(num(o, "pl")));
        }
        return m;
    }

    // ---------------------------------------------------------------- pushes

    @Override
    public void tick(long now) {
        for (Map.Entry<BackendServer.Account, Agent> e : agents.entrySet()) {
            for (Map<String, Object> t : tasks(e.getKey())) {
                String id = (String) t.get("id");
                if ((int) t.get("left") >= (int) t.get("number") && (int) t.get("use") == 0 && e.getValue().notified.add(id)) {
                    server.push(e.getKey(), 27502, map("id", id, "name", t.get("name"), "money", t.get("money")));
                }
            }
            for (Map<String, Object> w : e.getValue().withdrawals) {
                if ((int) w.get("status") == 1 && now - Long.parseLong((String) w.get("createtime")) >= 3) {
                    w.put("status", 3);
                    w.put("updatetime", String.valueOf(now));
                    server.push(e.getKey(), 27501, w);
                }
            }
        }
        for (Plan p : plans.values()) {
            for (Map<String, Object> o : p.star.orders) {
                String id = str(o.get("orderid"));
                boolean closed = isClosed(o);
                if (!closed && p.open.add(id)) {
                    pushPlan(p, 28501, o);
                } else if (closed && p.closed.add(id)) {
                    p.open.remove(id);
                    pushPlan(p, 28502, o);
                }
            }
        }
    }

    private void pushPlan(Plan p, int cmd, Map<String, Object> o) {
        Map<String, Object> info = openInfo(o);
        info.put("planerid", p.star.uid);
        info.put("followusers", followers(p, BackendServer.now()));
        server.push(p.star, cmd, info);
        for (Map.Entry<BackendServer.Account, Follow> f : follows.entrySet()) {
            if (f.getValue().plan == p && f.getValue().canceltime == 0) {
                server.push(f.getKey(), cmd, info);
            }
        }
    }

    /** Takes in the plan's orders as they are, so that only later changes are pushed. */
    private static void remember(Plan p) {
        for (Map<String, Object> o : p.star.orders) {
            (isClosed(o) ? p.closed : p.open).add(str(o.get("orderid")));
        }
    }

    // ---------------------------------------------------------------- helpers

    private BackendServer.Account byUid(String uid) {
        if (uid == null) {
            return null;
        }
        for (BackendServer.Account a : server.usersByMobile.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private static boolean isClosed(Map<String, Object> o) {
        return num(o, "closetime") > 0;
    }

    static double num(Map<String, Object> o, String key) {
        Object v = o.get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long cents(double usdt) {
        return Math.round(usdt * 100);
    }

    private static int parse(String s, int otherwise) {
        try {
            return s == null || s.isEmpty() ? otherwise : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> page(List<Map<String, Object>> rows, Map<String, Object> req) {
        int page = Math.max(1, parse(str(req.get("page")), 1));
        int count = Math.max(1, parse(str(req.get("count")), 20));
        int from = Math.min(rows.size(), (page - 1) * count);
        return map("datas", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count))), "totalcount", rows.size());
    }

    private static long dayOf(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), BackendServer.ZONE).toLocalDate()
                .atStartOfDay(BackendServer.ZONE).toEpochSecond();
    }

    private static String time(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), BackendServer.ZONE).format(BackendServer.TIME);
    }

    private static String yuan(long cents) {
        return String.format(java.util.Locale.ROOT, "%.2f", cents / 100.0);
    }

    private static String masked(String mobile) {
        return mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}
