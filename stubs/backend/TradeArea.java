/*
 * Part of the backend stand-in (see BackendServer). The trading jobs 16-21: orders, positions, take-profit and stop-loss, history, coupons.
 *
 * Market orders open at the product's moving price against the user's balance; limit orders wait
 * until the price reaches them. A position's profit is its contract size (margin x lever / open
 * price) times the price move, as the app's Calc computes it. Once a second tick() opens the limit
 * orders that the price reached and closes the positions whose take-profit, stop-loss or forced
 * close price it crossed; those closes are pushed to the user as 17505 (PUSH_AUTO_CLOSE_ORDER_HISTORY).
 * Coupon orders (coupon_type 2) spend coupons instead of balance and keep only gains.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.Account;
import static backend.BackendServer.cents;
import static backend.BackendServer.fail;
import static backend.BackendServer.intOf;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;
import static backend.BackendServer.resp;
import static backend.BackendServer.round2;
import static backend.BackendServer.str;

final class TradeArea implements Area {
    /** The amounts (USDT) and levers on offer for every product, and the fee rate of a lever's contract value. */
    static final List<Integer> SPENDS = Arrays.asList(10, 50, 100, 500, 1000);
    static final List<Integer> LEVERS = Arrays.asList(10, 20, 50, 100);
    static final double FEE = 0.0005;
    static final int TP_MIN = 10, TP_MAX = 300, SL_MIN = 10, SL_MAX = 90;
    /** A limit order waits at most a day. */
    static final long LIMIT_SECONDS = 24 * 3600;
    /** A coupon: 10 USDT at lever 10, take-profit 10%-300%, for 7 days. */
    static final int COUPON_E2 = 1000, COUPON_LEVER = 10, COUPON_DAYS = 7;

    private static int nextId = 1000;

    private final BackendServer server;
    private final Book book;
    private final Map<Account, List<Map<String, Object>>> coupons = new HashMap<>();
    private final Set<Account> registrationCouponGiven = new HashSet<>();

    TradeArea(BackendServer server) {
        this.server = server;
        this.book = new Book(server, "1", SL_MAX) {
            @Override
            double balance(Account a) {
                return a.balance;
            }

            @Override
            void credit(Account a, double usdt) {
                a.balance = round2(a.balance + usdt);
            }
        };
    }

    static synchronized String newId() {
        return String.valueOf(++nextId);
    }

    @Override
    public Map<String, Object> api(String path, Map<String, String> form, Account user) {
        switch (path) {
            case "site/currency-spend":
                return ok(map("spend", spends(SL_MAX)));
            case "transaction/left-money":
                if (user == null) {
                    return fail(1, "请先登录");
                }
                return ok(map("balance", round2(user.balance), "freeze", round2(book.frozen(user)), "grants", 0,
                        "back_commition", server.area(FundArea.class).commission(user)));
            case "user/coupons": {
                if (user == null) {
                    return fail(1, "请先登录");
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> c : coupons(user)) {
                    if ("1".equals(c.get("state"))) {
                        list.add(couponModel(c));
                    }
                }
                return ok(map("list", page(list, form.get("page"), 20)));
            }
            case "transaction/coupon-nums":
                if (user == null) {
                    return fail(1, "请先登录");
                }
                return ok(map("coupons", couponSummary(user)));
            case "user/is-notify": // the registration coupon, once
                if (user == null) {
                    return fail(1, "请先登录");
                }
                if ("reg".equals(form.get("route")) && registrationCouponGiven.add(user)) {
                    giveCoupons(user, 1);
                    return ok(map("count", "1", "type", "reg", "url", "", "isShow", true));
                }
                return ok(map("count", "0", "type", form.get("route"), "url", "", "isShow", false));
            default:
                break;
        }
        if ((path.equals("transaction/create-order") || path.equals("transaction/create-price-order"))
                && "2".equals(form.get("coupon_type"))) {
            return user == null ? fail(1, "请先登录") : announce(user, 12002, couponOrder(user, form));
        }
        Map<String, Object> reply = book.api(path, form, user);
        if (reply == null && user == null && Book.PATHS.contains(path)) {
            return fail(1, "请先登录");
        }
        if (path.equals("transaction/close-order")) {
            return announce(user, 12003, reply);
        }
        return path.startsWith("transaction/create-") ? announce(user, 12001, reply) : reply;
    }

    /**
     * An order opened (12001 cash, 12002 coupon) or closed (12003) over HTTP is told to the user's
     * trading sockets under that command, so that AssetsManager reloads the assets and held orders.
     */
    private Map<String, Object> announce(Account user, int cmd, Map<String, Object> reply) {
        if (reply != null && intOf(reply.get("retCode")) == 0) {
            server.push(user, cmd, reply.get("retData"));
        }
        return reply;
    }

    /** A coupon order: nums coupons of the amount, at the coupon's lever; no balance is spent. */
    private Map<String, Object> couponOrder(Account user, Map<String, String> form) {
        double couponAmount = parse(form.get("coupon_amount"));
        int nums = (int) parse(form.get("coupon_nums"));
        List<Map<String, Object>> usable = new ArrayList<>();
        for (Map<String, Object> c : coupons(user)) {
            if ("1".equals(c.get("state")) && cents(couponAmount) == intOf(c.get("amount_e2"))) {
                usable.add(c);
            }
        }
        if (nums <= 0 || usable.size() < nums) {
            return fail(1, "券数量不足");
        }
        int sp = (int) parse(form.get("sp_ratio"));
        if (sp != 0 && (sp < TP_MIN || sp > TP_MAX)) {
            return fail(1, "止盈比例须在" + TP_MIN + "%-" + TP_MAX + "%之间");
        }
        BackendServer.Product p = server.market.product(form.get("currency_id"));
        if (p == null) {
            return fail(1, "不支持的币种");
        }
        Position o = new Position(newId(), "2", form.get("bs_flag").equals("2") ? 2 : 1, COUPON_LEVER,
                round2(couponAmount * nums), 0, p.name, BackendServer.now());
        o.couponAmount = couponAmount;
        o.couponNums = nums;
        o.sp = sp;
        o.open(price(p));
        for (int i = 0; i < nums; i++) {
            usable.get(i).put("state", "0");
            usable.get(i).put("opentime", o.openTime);
            usable.get(i).put("relatedid", o.id);
        }
        book.positions(user).add(o);
        return ok(map("id", o.id));
    }

    @Override
    public Map<String, Object> trade(BackendServer.TradeSession s, int cmd, Map<String, Object> req) {
        Account user = s.user;
        switch (cmd) {
            case 12100: { // QUERY_BALANCE: Account, money in hundredths
                if (user == null) {
                    return resp(1, "请先登录", null);
                }
                int valid = 0;
                for (Map<String, Object> c : coupons(user)) {
                    valid += "1".equals(c.get("state")) ? 1 : 0;
                }
                return resp(0, "", map("balance", cents(user.balance), "freeze", String.valueOf(cents(book.frozen(user))),
                        "couponpl", "0", "couponcount", valid, "pl", String.valueOf(cents(book.floating(user))),
                        "btc", "0", "eth", "0"));
            }
            case 12103: { // QUERY_HOLD_ORDERS: Datas<Order>
                if (user == null) {
                    return resp(1, "请先登录", null);
                }
                List<Object> datas = new ArrayList<>();
                for (Position o : book.positions(user)) {
                    if (o.closeType == 3 || o.closeType == 2) {
                        datas.add(o.socketOrder());
                    }
                }
                return resp(0, "", map("datas", datas, "totalcount", datas.size()));
            }
            case 12004: { // UPDATE_ORDER: take-profit toplimit and stop-loss bottomlimit, in percent
                if (user == null) {
                    return resp(1, "请先登录", null);
                }
                Map<String, Object> r = book.setRatio(user, str(req.get("orderid")), str(req.get("toplimit")),
                        str(req.get("bottomlimit")));
                return r == null ? resp(1, "订单不存在", null)
                        : resp(intOf(r.get("retCode")), str(r.get("retMsg")), r.get("retData"));
            }
            case 12102: { // QUERY_TICKETS: state 1 the valid coupons, anything else the used, expired and invalid ones
                if (user == null) {
                    return resp(1, "请先登录", null);
                }
                boolean valid = "1".equals(str(req.get("state")));
                List<Object> datas = new ArrayList<>();
                for (Map<String, Object> c : coupons(user)) {
                    if ("1".equals(c.get("state")) == valid) {
                        datas.add(map("coupontype", 2, "couponamount", intOf(c.get("amount_e2")), "lever",
                                String.valueOf(c.get("lever")), "channelid", "", "starttime", c.get("start"),
                                "endtime", c.get("end"), "state", c.get("state"), "createtime", String.valueOf(c.get("start")),
                                "opentime", c.get("opentime"), "relatedid", c.get("relatedid")));
                    }
                }
                return resp(0, "", map("datas", datas, "totalcount", datas.size()));
            }
            case 13105: // GET_NEWS_MARQUEE: the newest notice
                return resp(0, "", map("news", "模拟盘已开放：注册即送体验券，亏损平台承担", "url", ""));
            default:
                return null;
        }
    }

    @Override
    public void tick(long now) {
        book.tick(now);
        for (List<Map<String, Object>> list : coupons.values()) {
            for (Map<String, Object> c : list) {
                if ("1".equals(c.get("state")) && ((Number) c.get("end")).longValue() < now) {
                    c.put("state", "-1");
                }
            }
        }
    }

    // ------------------------------------------------------------------ coupons

    List<Map<String, Object>> coupons(Account user) {
        return coupons.computeIfAbsent(user, k -> new ArrayList<>());
    }

    void giveCoupons(Account user, int count) {
        long now = BackendServer.now();
        for (int i = 0; i < count; i++) {
            coupons(user).add(new LinkedHashMap<>(map("id", newId(), "amount_e2", COUPON_E2, "lever", COUPON_LEVER,
                    "state", "1", "start", now, "end", now + COUPON_DAYS * 86400L, "opentime", null, "relatedid", null)));
        }
    }

    private static Map<String, Object> couponModel(Map<String, Object> c) {
        int e2 = intOf(c.get("amount_e2"));
        return map("id", c.get("id"), "uid", "", "c_id", "1", "c_title", "体验券", "coupon_amount_e2", e2,
                "lever", String.valueOf(c.get("lever")), "start_time", String.valueOf(c.get("start")),
                "end_time", String.valueOf(c.get("end")), "state", c.get("state"), "create_time", String.valueOf(c.get("start")),
                "remark", "", "update_time", String.valueOf(c.get("start")), "coupon_amount", e2 / 100.0);
    }

    /** The valid coupons by amount, as CouponBuyFragment picks them. */
    private List<Object> couponSummary(Account user) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> c : coupons(user)) {
            if ("1".equals(c.get("state"))) {
                counts.merge(intOf(c.get("amount_e2")), 1, Integer::sum);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            list.add(map("coupon_amount_e2", e.getKey(), "lever", String.valueOf(COUPON_LEVER), "max_force_spratio", "100",
                    "max_spratio", String.valueOf(TP_MAX), "min_spratio", String.valueOf(TP_MIN), "nums", String.valueOf(e.getValue())));
        }
        return list;
    }

    // ------------------------------------------------------------------ shared with SimulationArea

    /** MulticurrencySpend.spend: every product's amounts, each with its levers (OrderLever). */
    static Map<String, Object> spends(int slMax) {
        Map<String, Object> byCurrency = new LinkedHashMap<>();
        for (String currency : new String[]{"BTC", "ETH", "LTC"}) {
            List<Object> spends = new ArrayList<>();
            for (int amount : SPENDS) {
                List<Object> levers = new ArrayList<>();
                for (int lever : LEVERS) {
                    levers.add(map("value", String.valueOf(lever), "order_fee", "0.0005",
                            "order_tp_ratio", map("max", TP_MAX, "min", TP_MIN),
                            "order_sl_ratio", map("max", slMax, "min", SL_MIN),
                            "desc", map("describe", "手续费为合约价值的0.05%", "line", "", "red", "0.05%"),
                            "disabled", "0", "max_sl_open", 0, "max_tp_open", 0));
                }
                spends.add(map("spend_order", String.valueOf(amount), "order_lever", levers));
            }
            byCurrency.put(currency, spends);
        }
        return byCurrency;
    }

    static double parse(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static <T> List<T> page(List<T> all, String page, int size) {
        int p = Math.max(1, (int) parse(page));
        int from = Math.min(all.size(), (p - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static double price(BackendServer.Product p) {
        return p.price;
    }

    /** One order, from a pending limit order through the open position to the closed one. */
    static final class Position {
        final String id;
        final String couponType;
        final int bs; // 2 long, 1 short
        final int lever;
        final double amount; // margin, USDT
        final double fee;
        final String currency;
        final long createTime;
        double bail; // margin added later
        double openPrice;
        double limitPrice;
        long openTime;
        int sp, sl; // percent of the margin, 0 for none
        int closeType = 2; // 2 waiting limit order, 3 open, 4 by hand, 5 take-profit, 6 stop-loss, 7 forced
        double closePrice;
        double pl;
        long closeTime;
        boolean shown = true;
        double couponAmount;
        int couponNums;

        Position(String id, String couponType, int bs, int lever, double amount, double fee, String currency, long now) {
            this.id = id;
            this.couponType = couponType;
            this.bs = bs;
            this.lever = lever;
            this.amount = amount;
            this.fee = fee;
            this.currency = currency;
            this.createTime = now;
        }

        void open(double price) {
            openPrice = price;
            openTime = BackendServer.now();
            closeType = 3;
        }

        boolean isLong() {
            return bs == 2;
        }

        /** Calc.calcProfitAndLoss: margin x lever / open price x the move. */
        double profit(double price) {
            double move = isLong() ? price - openPrice : openPrice - price;
            return amount * lever / openPrice * move;
        }

        /** Calc.calcTakeProfitPrice / calcStopLossPrice. */
        double takeProfitPrice() {
            return sp <= 0 ? 0 : openPrice * (1 + (isLong() ? 1 : -1) * sp / 100.0 / lever);
        }

        double stopLossPrice() {
            return sl <= 0 ? 0 : openPrice * (1 - (isLong() ? 1 : -1) * sl / 100.0 / lever);
        }

        /** Calc.calcForcedSellPrice, with the added margin: where the loss eats the margin less the fee. */
        double forcePrice() {
            if ("2".equals(couponType)) {
                return 0;
            }
            double offset = (amount + bail - fee) * openPrice / (amount * lever);
            return isLong() ? openPrice - offset : openPrice + offset;
        }

        double shownPrice() {
            return closeType == 2 ? limitPrice : openPrice;
        }

        /** The fields of NewOrderItem, TradeModel and ContractOrder, which share their names. */
        Map<String, Object> model(String uid) {
            double rate = amount > 0 ? pl / amount * 100 : 0;
            boolean closed = closeType > 3;
            return map("id", id, "uid", uid, "balance_e2", String.valueOf(cents(amount + bail)), "fee_e6", String.valueOf(Math.round(FEE * 1e6)),
                    "open_amount_e2", String.valueOf(cents(amount + bail)), "open_fee_e2", cents(fee), "coupon_type", couponType,
                    "coupon_amount_e2", String.valueOf(cents(couponAmount)), "coupon_nums", String.valueOf(couponNums),
                    "contract_id", "", "bs_flag", String.valueOf(bs), "open_price_e2", String.valueOf(cents(shownPrice())),
                    "open_new_price_id", "", "open_time", String.valueOf(closeType == 2 ? createTime : openTime),
                    "lever", lever, "lever_e2", lever * 100,
                    "sp_ratio_e2", String.valueOf(sp), "sp_price_e2", String.valueOf(cents(takeProfitPrice())),
                    "sl_ratio_e2", String.valueOf(sl), "sl_price_e2", String.valueOf(cents(stopLossPrice())),
                    "force_price_e2", cents(forcePrice()), "close_type", closeType, "grants_fee_e2", 0,
                    "close_price_e2", String.valueOf(cents(closePrice)), "close_time", String.valueOf(closeTime),
                    "pl_e2", String.valueOf(cents(pl)), "close_new_price_id", "", "remark", "", "update_time",
                    String.valueOf(Math.max(closeTime, openTime)), "balance", round2(amount + bail), "open_amount", round2(amount),
                    "open_fee", round2(fee), "coupon_amount", round2(couponAmount), "open_price", round2(shownPrice()),
                    "sp_ratio", sp, "sp_price", round2(takeProfitPrice()), "sl_ratio", sl, "sl_price", round2(stopLossPrice()),
                    "force_price", round2(forcePrice()), "close_price", round2(closePrice), "rate", "",
                    "order_rate_e2", String.valueOf(Math.round(rate)), "contract_e2", String.valueOf(cents(amount * lever)),
                    "currency_id", currency, "contract_pl_e2", cents(pl), "pl", round2(pl), "fee_waiver_e2", 0,
                    "profit", closed ? String.format(Locale.ROOT, "%.2f", pl) : "", "fund_rate_e6", 0,
                    "is_append_bail", bail > 0 ? 1 : 0, "insurance_fund_e2", 0);
        }

        /** The socket's Order (12103), in the same units as NewOrder.toOrderList gives. */
        Map<String, Object> socketOrder() {
            return map("opentime", closeType == 2 ? createTime : openTime, "lever", lever, "openprice", cents(shownPrice()),
                    "openamount", cents(amount), "openfee", cents(fee), "spprice", cents(takeProfitPrice()),
                    "slprice", cents(stopLossPrice()), "couponamount", cents(couponAmount), "orderid", id,
                    "balance", String.valueOf(cents(amount + bail)), "fee", Math.round(FEE * 1e6), "coupontype", couponType,
                    "couponsl", String.valueOf(couponNums), "contractid", "", "bsflag", String.valueOf(bs), "openpriceid", "",
                    "spradio", String.valueOf(sp), "slradio", String.valueOf(sl), "forceprice", String.valueOf(cents(forcePrice())),
                    "remark", "", "ordertype", closeType == 2 ? "2" : "1", "relatedid", "", "holdid", "", "plshareratio", "",
                    "plshare", "", "profit", "", "contract_e2", String.valueOf(cents(amount * lever)), "contract_pl_e2", "0",
                    "closeType", String.valueOf(closeType), "currency_id", currency, "force_price_e2", cents(forcePrice()),
                    "is_append_bail", bail > 0 ? 1 : 0);
        }
    }

    /**
     * The orders of one kind of money for every user: the real balance (coupon type 1, with the
     * coupon orders of type 2 beside them) or SimulationArea's simulated one (type 3).
     */
    abstract static class Book {
        static final Set<String> PATHS = new HashSet<>(Arrays.asList("transaction/create-order",
                "transaction/create-price-order", "user/order-list", "transaction/order-list", "transaction/close-order",
                "transaction/cancel-order", "transaction/cancel-order-show", "transaction/set-ratio", "order/append-bail",
                "user/order"));
        final BackendServer server;
        final String couponType;
        final int slMax;
        private final Map<Account, List<Position>> positions = new HashMap<>();

        Book(BackendServer server, String couponType, int slMax) {
            this.server = server;
            this.couponType = couponType;
            this.slMax = slMax;
        }

        abstract double balance(Account a);

        abstract void credit(Account a, double usdt);

        List<Position> positions(Account a) {
            return positions.computeIfAbsent(a, k -> new ArrayList<>());
        }

        /** The list's kinds: type 1 lists the cash and coupon orders, 3 the simulated ones. */
        private boolean lists(Position o, String type) {
            String t = type == null || type.isEmpty() ? "1" : type;
            return t.equals("1") ? !o.couponType.equals("3") : t.equals(o.couponType);
        }

        private Position find(Account a, String id) {
            if (a == null || id == null) {
                return null;
            }
            for (Position o : positions(a)) {
                if (o.id.equals(id)) {
                    return o;
                }
            }
            return null;
        }

        double frozen(Account a) {
            double sum = 0;
            for (Position o : positions(a)) {
                sum += o.closeType == 2 ? o.amount : 0;
            }
            return sum;
        }

        double floating(Account a) {
            double sum = 0;
            for (Position o : positions(a)) {
                if (o.closeType == 3) {
                    BackendServer.Product p = server.market.product(o.currency);
                    sum += p == null ? 0 : o.profit(price(p));
                }
            }
            return sum;
        }

        /** Null: not this book's request (another coupon type or another book's order). */
        Map<String, Object> api(String path, Map<String, String> form, Account user) {
            if (user == null || !PATHS.contains(path)) {
                return null;
            }
            switch (path) {
                case "transaction/create-order":
                case "transaction/create-price-order":
                    if (!couponType.equals(form.get("coupon_type"))) {
                        return null;
                    }
                    return create(user, form, path.equals("transaction/create-price-order"));
                case "user/order-list": {
                    String type = form.get("coupon_type");
                    if (!couponType.equals(type == null || type.isEmpty() ? "1" : type)) {
                        return null;
                    }
                    List<Object> list = new ArrayList<>();
                    for (Position o : positions(user)) {
                        if (o.shown && lists(o, type)) {
                            list.add(o.model(user.uid));
                        }
                    }
                    return ok(map("count", String.valueOf(list.size()), "list", list));
                }
                case "transaction/order-list": { // the history, newest first
                    String type = form.get("coupon_type");
                    if (!couponType.equals(type == null || type.isEmpty() ? "1" : type)) {
                        return null;
                    }
                    List<Object> list = new ArrayList<>();
                    List<Position> all = positions(user);
                    for (int i = all.size() - 1; i >= 0; i--) {
                        Position o = all.get(i);
                        if (o.closeType > 3 && lists(o, type)) {
                            list.add(o.model(user.uid));
                        }
                    }
                    return ok(map("count", String.valueOf(list.size()), "list", page(list, form.get("page"), 20)));
                }
                default:
                    break;
            }
            String id = form.containsKey("order_id") ? form.get("order_id") : form.get("id");
            Position o = find(user, id);
            if (o == null) {
                return null;
            }
            switch (path) {
                case "user/order":
                    return ok(o.model(user.uid));
                case "transaction/close-order":
                    if (o.closeType == 2) {
                        return fail(1, "委托单尚未成交，请撤单");
                    }
                    if (o.closeType != 3) {
                        return fail(1, "订单已平仓");
                    }
                    close(user, o, 4, false);
                    return ok(map("id", o.id, "pl", round2(o.pl)));
                case "transaction/cancel-order":
                    if (o.closeType != 2) {
                        return fail(1, "订单已成交，无法撤单");
                    }
                    positions(user).remove(o);
                    credit(user, o.amount);
                    return ok(map("id", o.id));
                case "transaction/cancel-order-show":
                    if (o.closeType <= 3) {
                        return fail(1, "订单未平仓");
                    }
                    o.shown = false;
                    return ok(null);
                case "transaction/set-ratio":
                    return setRatio(user, id, form.get("sp_ratio"), form.get("sl_ratio"));
                case "order/append-bail": {
                    if (o.closeType != 3 || o.couponType.equals("2")) {
                        return fail(1, "该订单不能追加保证金");
                    }
                    // open_amount is the new whole margin (AppendLimitView); only the rise is charged.
                    double add = round2(parse(form.get("open_amount")) - o.amount - o.bail);
                    if (add <= 0) {
                        return fail(1, "请输入追加金额");
                    }
                    if (balance(user) < add) {
                        return fail(1, "余额不足");
                    }
                    credit(user, -add);
                    o.bail = round2(o.bail + add);
                    return ok(map("id", o.id, "force_price_e2", cents(o.forcePrice())));
                }
                default:
                    return null;
            }
        }

        /** Take-profit and stop-loss in percent of the margin; 0 clears one. */
        Map<String, Object> setRatio(Account user, String id, String spText, String slText) {
            Position o = find(user, id);
            if (o == null) {
                return null;
            }
            if (o.closeType > 3) {
                return fail(1, "订单已平仓");
            }
            int sp = (int) parse(spText), sl = (int) parse(slText);
            String error = ratioError(sp, sl, o.lever);
            if (error != null) {
                return fail(1, error);
            }
            if (o.couponType.equals("2") && sl != 0) {
                return fail(1, "体验券订单不能设置止损");
            }
            o.sp = sp;
            o.sl = sl;
            return ok(map("id", o.id, "sp_price_e2", cents(o.takeProfitPrice()), "sl_price_e2", cents(o.stopLossPrice())));
        }

        /** The stop-loss cannot pass the part of the margin that the fee leaves (USDTBuyFragment's mostPlayRate). */
        String ratioError(int sp, int sl, int lever) {
            if (sp != 0 && (sp < TP_MIN || sp > TP_MAX)) {
                return "止盈比例须在" + TP_MIN + "%-" + TP_MAX + "%之间";
            }
            int max = Math.min(slMax, (int) (100 * (1 - FEE * lever)));
            if (sl != 0 && (sl < SL_MIN || sl > max)) {
                return "止损比例须在" + SL_MIN + "%-" + max + "%之间";
            }
            return null;
        }

        private Map<String, Object> create(Account user, Map<String, String> form, boolean limit) {
            BackendServer.Product p = server.market.product(form.get("currency_id"));
            if (p == null) {
                return fail(1, "不支持的币种");
            }
            double amount = parse(form.get("open_amount"));
            if (!SPENDS.contains((int) amount) || amount != Math.floor(amount)) {
                return fail(1, "请选择交易金额");
            }
            int lever = (int) parse(form.get("lever"));
            if (!LEVERS.contains(lever)) {
                return fail(1, "杠杆倍数不可用");
            }
            String bs = form.get("bs_flag");
            if (!"1".equals(bs) && !"2".equals(bs)) {
                return fail(1, "请选择买涨或买跌");
            }
            int sp = (int) parse(form.get("sp_ratio")), sl = (int) parse(form.get("sl_ratio"));
            String error = ratioError(sp, sl, lever);
            if (error != null) {
                return fail(1, error);
            }
            double now = price(p);
            double limitPrice = limit ? parse(form.get("price")) : 0;
            if (limit && limitPrice <= 0) {
                return fail(1, "请输入委托价格");
            }
            if (limit && Math.abs(limitPrice - now) / now > 0.05) {
                return fail(1, "设置价格幅度不能超过现价5%");
            }
            if (balance(user) < amount) {
                return fail(1, "余额不足");
            }
            double fee = round2(amount * lever * FEE);
            Position o = new Position(newId(), couponType, Integer.parseInt(bs), lever, amount, fee, p.name, BackendServer.now());
            o.sp = sp;
            o.sl = sl;
            credit(user, -amount);
            if (limit) {
                o.limitPrice = limitPrice;
            } else {
                o.open(now);
            }
            positions(user).add(o);
            return ok(map("id", o.id));
        }

        /** Closes at the current price; what is left of the margin and the profit go back to the balance. */
        void close(Account user, Position o, int closeType, boolean push) {
            BackendServer.Product p = server.market.product(o.currency);
            double price = price(p);
            o.closePrice = price;
            o.closeType = closeType;
            o.closeTime = BackendServer.now();
            double pl = o.profit(price);
            if (o.couponType.equals("2")) {
                o.pl = round2(Math.max(0, pl));
                credit(user, o.pl);
            } else {
                double back = Math.max(0, o.amount + o.bail - o.fee + pl);
                o.pl = round2(back - (o.amount + o.bail - o.fee));
                credit(user, back);
            }
            // Closed by hand, it leaves the trade tab at once; the others stay until the user confirms them.
            o.shown = closeType != 4;
            if (push) {
                String why = closeType == 5 ? "止盈" + o.sp + "%" : closeType == 6 ? "止损" + o.sl + "%" : "强制平仓";
                server.push(user, 17505, map("content", String.format(Locale.ROOT,
                        "您的%s/USDT%s单触发%s，已自动平仓，盈亏 %+.2f USDT", o.currency, o.isLong() ? "买涨" : "买跌", why, o.pl)));
            }
        }

        void tick(long now) {
            for (Map.Entry<Account, List<Position>> e : positions.entrySet()) {
                Account user = e.getKey();
                for (Position o : new ArrayList<>(e.getValue())) {
                    BackendServer.Product p = server.market.product(o.currency);
                    double price = price(p);
                    if (o.closeType == 2) {
                        if (o.isLong() ? price <= o.limitPrice : price >= o.limitPrice) {
                            o.open(o.limitPrice);
                        } else if (now - o.createTime > LIMIT_SECONDS) {
                            e.getValue().remove(o);
                            credit(user, o.amount);
                        }
                        continue;
                    }
                    if (o.closeType != 3) {
                        continue;
                    }
                    double force = o.forcePrice(), tp = o.takeProfitPrice(), sl = o.stopLossPrice();
                    int sign = o.isLong() ? 1 : -1;
                    if (force > 0 && sign * (price - force) <= 0) {
                        close(user, o, 7, true);
                    } else if (tp > 0 && sign * (price - tp) >= 0) {
                        close(user, o, 5, true);
                    } else if (sl > 0 && sign * (price - sl) <= 0) {
                        close(user, o, 6, true);
                    }
                }
            }
        }
    }
}
