/*
 * Part of the backend stand-in (see BackendServer). The funds jobs 26-32: deposits, withdrawals, their histories, receiving accounts, balance.
 *
 * Partner deposits (transaction/inmoney): an order waits for the user's payment (state 1), is marked
 * paid by the user (state 2) and is confirmed by the merchant a few seconds later (state 3, the
 * balance credited, push 12505); an order not paid within an hour or cancelled by the user ends as
 * -99. Wallet deposits: each user has one address per chain; a transfer to it (chainDeposit, the
 * chain's part) is credited once confirmed (push 12502). Withdrawals are checked against the
 * balance, the real-name state and the SMS code sent for "draw", taken off the balance at once,
 * and reviewed (-2 submitted, then 99 paid out, push 12503). A partner's commission (credited by the
 * partner programme, creditCommission) is withdrawn the same way from 50 USDT and listed apart (intype 1).
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.now;
import static backend.BackendServer.ok;
import static backend.BackendServer.resp;
import static backend.BackendServer.round2;

public final class FundArea implements Area {
    static final int MIN_INMONEY = 100;
    static final int MAX_INMONEY = 50000;
    static final double MIN_OUTMONEY = 10;
    /** The partner's commission withdrawal has a higher minimum (PartnerWithdrawFragment's type 1). */
    static final double MIN_COMMISSION_OUTMONEY = 50;
    static final double MIN_OUTCURRENCY_USDT = 10;
    static final double FEE_USDT = 2;
    static final double MIN_OUTCURRENCY_BTC = 0.001;
    static final double FEE_BTC = 0.0005;
    /** Seconds until the merchant confirms a paid order, a chain transfer is confirmed, a withdrawal is paid out. */
    static final long CONFIRM_DELAY = 3;
    static final int PAGE_SIZE = 10;

    private final BackendServer server;
    private final Map<BackendServer.Account, List<Map<String, Object>>> inOrders = new HashMap<>();
    private final Map<BackendServer.Account, List<Map<String, Object>>> outOrders = new HashMap<>();
    private final Map<BackendServer.Account, List<Map<String, Object>>> payMethods = new HashMap<>();
    private final Map<BackendServer.Account, Map<Integer, String>> addresses = new HashMap<>();
    private final Map<BackendServer.Account, String> depositNames = new HashMap<>();
    private final Map<BackendServer.Account, Double> commission = new HashMap<>();
    private int nextId = 1001;

    FundArea(BackendServer server) {
        this.server = server;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public Map<String, Object> api(String path, Map<String, String> form, BackendServer.Account user) {
        switch (path) {
            case "site/in-out-config":
                return ok(inOutConfig());
            case "transaction/inmoney-conf":
                return ok(moneyConf(user));
            case "transaction/pay-methods": {
                // The POST (paymethodsConf) reads the configuration, the GET (depositList) the list.
                Map<String, Object> conf = moneyConf(user);
                conf.put("payMethods", user == null ? new ArrayList<>() : list(payMethods, user));
                return ok(conf);
            }
            default:
                break;
        }
        if (!path.startsWith("transaction/") && !path.startsWith("new-transaction/") && !path.equals("user/addname")) {
            return null;
        }
        if (user == null && !path.equals("transaction/otc-inmoney")) {
            return isOurs(path) ? fail(401, "请先登录") : null;
        }
        switch (path) {
            case "transaction/left-money":
                return ok(map("balance", round2(user.balance), "freeze", round2(frozen(user)), "grants", 0,
                        "back_commition", round2(commission.getOrDefault(user, 0.0)), "txminmoney", MIN_OUTMONEY));
            case "user/addname":
                if (blank(form.get("name"))) {
                    return fail(1, "请输入真实姓名");
                }
                depositNames.put(user, form.get("name").trim());
                return ok(map("name", form.get("name").trim()));
            case "transaction/inmoney":
                return createInOrder(user, form.get("orderusdt"), form.get("name"));
            case "transaction/inmoney-list":
                return ok(map("list", page(list(inOrders, user), intOf(form.get("intype"), 0), form.get("page"))));
            case "transaction/confirm-inmoney": {
                Map<String, Object> o = find(list(inOrders, user), form.get("id"));
                if (o == null) {
                    return fail(1, "订单不存在");
                }
                if (!"1".equals(o.get("state"))) {
                    return fail(1, "订单状态已变更，请刷新");
                }
                o.put("state", "2");
                o.put("status", "2");
                o.put("pay_time", now());
                return map("retCode", 0, "retMsg", "已付款,等待确认", "retData", o);
            }
            case "transaction/cancel-inmoney": {
                Map<String, Object> o = find(list(inOrders, user), form.get("id"));
                if (o == null) {
                    return fail(1, "订单不存在");
                }
                if (!"1".equals(o.get("state"))) {
                    return fail(1, "已付款的订单不能撤销");
                }
                o.put("state", "-99");
                o.put("status", "-99");
                return map("retCode", 0, "retMsg", "撤销成功", "retData", o);
            }
            case "new-transaction/addr": {
                int type = intOf(form.get("type"), 1);
                if (type != 1 && type != 2) {
                    return fail(1, "暂不支持此链充币");
                }
                return ok(map("addr", address(user, type), "type", type));
            }
            case "transaction/outmoney":
                return withdraw(user, form, false);
            case "transaction/commition-outmoney":
                return withdraw(user, form, true);
            case "new-transaction/outmoney":
                return walletWithdraw(user, form);
            case "transaction/outmoney-list":
                return ok(map("list", page(list(outOrders, user), intOf(form.get("intype"), 0), form.get("page"))));
            case "transaction/commition-outmoney-list":
                return ok(map("list", page(list(outOrders, user), 1, form.get("page"))));
            case "transaction/bind-card":
                return bindCard(user, null, form);
            case "transaction/modify-card": {
                Map<String, Object> m = find(list(payMethods, user), form.get("id"));
                return m == null ? fail(1, "收款方式不存在") : bindCard(user, m, form);
            }
            case "transaction/del-pay-method": {
                Map<String, Object> m = find(list(payMethods, user), form.get("id"));
                if (m == null) {
                    return fail(1, "收款方式不存在");
                }
                list(payMethods, user).remove(m);
                return ok(null);
            }
            default:
                return null;
        }
    }

    private static boolean isOurs(String path) {
        return Arrays.asList("transaction/left-money", "user/addname", "transaction/inmoney", "transaction/inmoney-list",
                "transaction/confirm-inmoney", "transaction/cancel-inmoney", "new-transaction/addr", "transaction/outmoney",
                "transaction/commition-outmoney", "new-transaction/outmoney", "transaction/outmoney-list",
                "transaction/commition-outmoney-list", "transaction/bind-card", "transaction/modify-card",
                "transaction/del-pay-method").contains(path);
    }

    /** InOutMoneyConfig: which deposit and withdraw kinds are open, with the wallet withdraw's fee and minimum. */
    private Map<String, Object> inOutConfig() {
        return map("inmoney", map("open_incurrency", 1, "open_OMMI", 1, "open_ERC20", 1,
                        "usdt", map("incurrency_tips", "只能向此地址充值USDT，充值其他资产将不可找回；到账需要区块确认。")),
                "outmoney", map("open_outcurrency", 1,
                        "usdt", map("outcurrency_fee", num(FEE_USDT), "min_outcurrency", num(MIN_OUTCURRENCY_USDT),
                                "outcurrency_tips", "最小提币数量" + num(MIN_OUTCURRENCY_USDT) + " USDT，手续费" + num(FEE_USDT) + " USDT"),
                        "btc", map("outcurrency_fee", num(FEE_BTC), "min_outcurrency", num(MIN_OUTCURRENCY_BTC),
                                "outcurrency_tips", "最小提币数量" + num(MIN_OUTCURRENCY_BTC) + " BTC，手续费" + num(FEE_BTC) + " BTC")));
    }

    /** InMoneyConf: the partner deposit's limits and name field, and whether deposits and withdrawals are open. */
    private Map<String, Object> moneyConf(BackendServer.Account user) {
        Map<String, Object> grants = new HashMap<>();
        for (int amount : new int[] {100, 500, 1000, 5000}) {
            grants.put(String.valueOf(amount), amount / 100);
        }
        return map("is_show", true, "placehold", "请输入付款人真实姓名", "notice", "请使用与此姓名一致的支付宝或银行卡付款",
                "inname", user == null ? "" : depositNames.getOrDefault(user, ""), "inaddr", "",
                "url", "fkx12345abcdefg", "is_inmoney_open", true, "inmoney_close_text", "充值通道维护中，到账可能延迟",
                "is_outmoney_open", true, "outmoney_close_text", "提现通道维护中，到账可能延迟",
                "grants_info", grants, "isShow", 1, "max_inmoney_usdt", MAX_INMONEY, "min_inmoney_usdt", MIN_INMONEY);
    }

    private Map<String, Object> createInOrder(BackendServer.Account user, String orderusdt, String name) {
        Double amount = number(orderusdt);
        if (amount == null || amount <= 0) {
            return fail(1, "请输入正确的充值金额");
        }
        if (amount < MIN_INMONEY) {
            return fail(1, "充值金额不能少于" + MIN_INMONEY);
        }
        if (amount > MAX_INMONEY) {
            return fail(1, "充值金额不能高于" + MAX_INMONEY);
        }
        if (blank(name)) {
            return fail(1, "请填写支付宝账号或银行卡真实姓名，否则将影响充值到账");
        }
        for (Map<String, Object> o : list(inOrders, user)) {
            if ("0".equals(o.get("intype")) && ("1".equals(o.get("state")) || "2".equals(o.get("state")))) {
                return fail(1, "您有一笔法币充值正在进行请先完成此订单交易");
            }
        }
        depositNames.put(user, name.trim());
        double rate = server.market.usdtCny();
        // The merchant takes small orders by Alipay and large ones by bank card.
        boolean alipay = amount <= 5000;
        Map<String, Object> o = order(user, "0", amount);
        o.put("orderrmb", num(round2(amount * rate)));
        o.put("outtype", alipay ? "1" : "2");
        o.put("outname", alipay ? "李四" : "王五");
        o.put("outaddr", alipay ? "lisi.pay@example.com" : "6222020200112233445");
        o.put("remark", user.mobile);
        o.put("radio", num(rate));
        o.put("use_otc", "0");
        o.put("inname", name.trim());
        list(inOrders, user).add(0, o);
        return ok(o);
    }

    private Map<String, Object> withdraw(BackendServer.Account user, Map<String, String> form, boolean fromCommission) {
        Double amount = number(form.get("orderusdt"));
        if (amount == null || amount <= 0) {
            return fail(1, "请输入正确的金额");
        }
        double min = fromCommission ? MIN_COMMISSION_OUTMONEY : MIN_OUTMONEY;
        if (amount < min) {
            return fail(1, "转出数量必须大于" + num(min));
        }
        double available = fromCommission ? commission.getOrDefault(user, 0.0) : user.balance;
        if (amount > available) {
            return fail(1, "余额不足");
        }
        Map<String, Object> channel = find(list(payMethods, user), form.get("account_id"));
        if (channel == null) {
            return fail(1, "请选择收款方式");
        }
        Map<String, Object> refused = checkPerson(user, form.get("captcha"));
        if (refused != null) {
            return refused;
        }
        if (fromCommission) {
            commission.put(user, round2(available - amount));
        } else {
            user.balance = round2(user.balance - amount);
        }
        Map<String, Object> o = order(user, fromCommission ? "1" : "0", amount);
        o.put("state", "-2");
        o.put("orderrmb", num(round2(amount * server.market.usdtCny())));
        o.put("outtype", channel.get("pay_type"));
        o.put("outname", channel.get("name"));
        o.put("outaddr", channel.get("account"));
        o.put("remark", channel.get("bank"));
        list(outOrders, user).add(0, o);
        return map("retCode", 0, "retMsg", "提现中", "retData", o);
    }

    private Map<String, Object> walletWithdraw(BackendServer.Account user, Map<String, String> form) {
        String currency = form.getOrDefault("currency_id", "USDT");
        boolean usdt = "USDT".equals(currency);
        if (!usdt && !"BTC".equals(currency)) {
            return fail(1, "暂不支持此币种");
        }
        String addr = form.get("inaddr");
        int type = intOf(form.get("type"), 1);
        if (blank(addr)) {
            return fail(1, "提币地址不能为空");
        }
        if (type == 2 ? !addr.matches("0x[0-9a-fA-F]{40}") : !addr.matches("[13][1-9A-HJ-NP-Za-km-z]{25,33}")) {
            return fail(1, "提币地址格式错误");
        }
        Double amount = number(form.get("orderusdt"));
        if (amount == null || amount <= 0) {
            return fail(1, "请输入正确的提币数量");
        }
        double min = usdt ? MIN_OUTCURRENCY_USDT : MIN_OUTCURRENCY_BTC;
        if (amount < min) {
            return fail(1, "最少提取" + num(min) + currency);
        }
        if (!usdt || amount > user.balance) {
            // There are no BTC holdings in this stand-in.
            return fail(1, "余额不足");
        }
        Map<String, Object> refused = checkPerson(user, form.get("captcha"));
        if (refused != null) {
            return refused;
        }
        user.balance = round2(user.balance - amount);
        Map<String, Object> o = order(user, "3", amount);
        o.put("state", "-2");
        o.put("currency_id", currency);
        o.put("fee", num(FEE_USDT));
        o.put("remark", num(FEE_USDT));
        o.put("orderrmb", num(round2(amount - FEE_USDT)));
        o.put("inaddr", addr);
        o.put("outtype", String.valueOf(type));
        list(outOrders, user).add(0, o);
        return map("retCode", 0, "retMsg", "提现中", "retData", o);
    }

    /** The real-name state and the SMS code sent for this withdrawal; null when both pass. */
    private Map<String, Object> checkPerson(BackendServer.Account user, String captcha) {
        if (user.kycStatus != 2) {
            return fail(1, "您提现需完成实名认证");
        }
        if (blank(captcha) || !captcha.equals(server.smsCodes.get(user.mobile))) {
            return fail(1, "验证码错误");
        }
        server.smsCodes.remove(user.mobile);
        return null;
    }

    private Map<String, Object> bindCard(BackendServer.Account user, Map<String, Object> card, Map<String, String> form) {
        String type = form.get("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            return fail(1, "不支持的收款方式");
        }
        if (blank(form.get("name"))) {
            return fail(1, "姓名不能为空");
        }
        if (blank(form.get("account"))) {
            return fail(1, "账号不能为空");
        }
        if ("2".equals(type) && blank(form.get("bank"))) {
            return fail(1, "开户银行不能为空");
        }
        for (Map<String, Object> m : list(payMethods, user)) {
            if (m != card && type.equals(m.get("pay_type")) && form.get("account").trim().equals(m.get("account"))) {
                return fail(1, "该账号已绑定");
            }
        }
        if (card == null) {
            card = map("id", String.valueOf(nextId++));
            list(payMethods, user).add(card);
        }
        card.put("pay_type", type);
        card.put("name", form.get("name").trim());
        card.put("account", form.get("account").trim());
        card.put("bank", "2".equals(type) ? form.get("bank").trim() : "");
        return ok(card);
    }

    // ---------------------------------------------------------------- socket

    @Override
    public Map<String, Object> trade(BackendServer.TradeSession s, int cmd, Map<String, Object> req) {
        BackendServer.Account user = s.user;
        switch (cmd) {
            case 12100: // QUERY_BALANCE: the Account bean, amounts in cents
                if (user == null) {
                    return resp(1, "请先登录", null);
                }
                return resp(0, "", map("balance", BackendServer.cents(user.balance), "freeze", String.valueOf(BackendServer.cents(frozen(user))),
                        "couponpl", "0", "couponcount", user.coupons.size(), "pl", "0", "btc", "0", "eth", "0"));
            case 12117: // QUERY_TX_BALANCE
                return user == null ? resp(1, "请先登录", null)
                        : resp(0, "", map("balance", BackendServer.cents(user.balance), "txminmoney", BackendServer.cents(MIN_OUTMONEY)));
            case 16001: // the deposit address (OMNI)
                return user == null ? resp(1, "请先登录", null) : resp(0, "", map("addr", address(user, 1)));
            case 12109: // wallet deposits
            case 12111: { // wallet withdrawals
                if (user == null) {
                    return resp(1, "请先登录", null);
                }
                List<Map<String, Object>> flows = new ArrayList<>();
                for (Map<String, Object> o : list(cmd == 12109 ? inOrders : outOrders, user)) {
                    if ("3".equals(o.get("intype"))) {
                        String state = (String) o.get("state");
                        flows.add(map("orderid", o.get("id"), "amount", Double.parseDouble((String) o.get("orderusdt")),
                                "fee", cmd == 12109 ? 0.0 : FEE_USDT, "createtime", ((Number) o.get("time")).longValue() * 1000,
                                "addrtype", "2".equals(o.get("outtype")) ? "ERC20" : "OMNI",
                                "recvaddr", cmd == 12109 ? o.get("outaddr") : o.get("inaddr"), "txid", o.get("txid"),
                                "status", "3".equals(state) || "99".equals(state) ? "99" : "-99".equals(state) ? "-99" : "0"));
                    }
                }
                return resp(0, "", map("datas", flows, "totalcount", flows.size()));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- time

    @Override
    public void tick(long now) {
        long t = now();
        for (Map.Entry<BackendServer.Account, List<Map<String, Object>>> e : inOrders.entrySet()) {
            for (Map<String, Object> o : e.getValue()) {
                Object state = o.get("state");
                if ("1".equals(state) && t - ((Number) o.get("time")).longValue() >= 3600) {
                    o.put("state", "-99");
                    o.put("status", "-99");
                } else if ("2".equals(state) && t - ((Number) o.getOrDefault("pay_time", o.get("time"))).longValue() >= CONFIRM_DELAY) {
                    o.put("state", "3");
                    o.put("status", "3");
                    double amount = Double.parseDouble((String) o.get("orderusdt"));
                    e.getKey().balance = round2(e.getKey().balance + amount);
                    Map<String, Object> info = map("id", o.get("id"), "orderusdt", amount, "balance", BackendServer.cents(e.getKey().balance));
                    server.push(e.getKey(), "3".equals(o.get("intype")) ? 12502 : 12505, info);
                }
            }
        }
        for (Map.Entry<BackendServer.Account, List<Map<String, Object>>> e : outOrders.entrySet()) {
            for (Map<String, Object> o : e.getValue()) {
                if ("-2".equals(o.get("state")) && t - ((Number) o.get("time")).longValue() >= CONFIRM_DELAY) {
                    o.put("state", "99");
                    o.put("status", "3");
                    server.push(e.getKey(), 12503, map("id", o.get("id"), "orderusdt", Double.parseDouble((String) o.get("orderusdt"))));
                }
            }
        }
    }

    /**
     * The chain's part: a transfer of USDT to a deposit address. It shows as a wallet deposit being
     * confirmed, and is credited when confirmed. Returns false for an address that no user has.
     */
    public boolean chainDeposit(String addr, double amount) {
        synchronized (server) {
            for (Map.Entry<BackendServer.Account, Map<Integer, String>> e : addresses.entrySet()) {
                for (Map.Entry<Integer, String> a : e.getValue().entrySet()) {
                    if (a.getValue().equals(addr)) {
                        Map<String, Object> o = order(e.getKey(), "3", amount);
                        o.put("state", "2");
                        o.put("pay_time", now());
                        o.put("outtype", String.valueOf(a.getKey()));
                        o.put("outaddr", addr);
                        o.put("inaddr", addr);
                        o.put("txid", String.format(Locale.ROOT, "%064x", server.random.nextLong() & Long.MAX_VALUE));
                        o.put("remark", o.get("txid"));
                        list(inOrders, e.getKey()).add(0, o);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** The partner programme's part: commission (USDT) earned by a partner, paid out by commition-outmoney. */
    public void creditCommission(String mobile, double usdt) {
        synchronized (server) {
            BackendServer.Account user = server.usersByMobile.get(mobile);
            commission.put(user, round2(commission.getOrDefault(user, 0.0) + usdt));
        }
    }

    /** The partner's commission not yet withdrawn (LeftMoney.back_commition). */
    double commission(BackendServer.Account user) {
        return round2(commission.getOrDefault(user, 0.0));
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> order(BackendServer.Account user, String intype, double amount) {
        long t = now();
        return map("id", String.valueOf(nextId++), "uid", user.uid, "state", "1", "status", "1",
                "create_time", String.valueOf(t), "time", t, "intype", intype, "currency_id", "USDT",
                "orderusdt", num(amount), "orderrmb", "", "outtype", "", "outname", "", "outaddr", "", "inaddr", "",
                "remark", "", "radio", "", "use_otc", "0");
    }

    /** The user's address on a chain (1 OMNI, 2 ERC20), made once. */
    private String address(BackendServer.Account user, int type) {
        Map<Integer, String> mine = addresses.computeIfAbsent(user, k -> new HashMap<>());
        return mine.computeIfAbsent(type, k -> {
            StringBuilder sb = new StringBuilder(k == 2 ? "0x" : "1");
            String digits = k == 2 ? "0123456789abcdef" : "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
            for (int i = 0; i < (k == 2 ? 40 : 33); i++) {
                sb.append(digits.charAt(server.random.nextInt(digits.length())));
            }
            return sb.toString();
        });
    }

    private double frozen(BackendServer.Account user) {
        return 0;
    }

    private static List<Map<String, Object>> list(Map<BackendServer.Account, List<Map<String, Object>>> m, BackendServer.Account user) {
        return m.computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** One page (from 1, newest first) of the orders of one kind. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> orders, int intype, String page) {
        List<Map<String, Object>> kind = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            if (String.valueOf(intype).equals(o.get("intype"))) {
                kind.add(o);
            }
        }
        int p = Math.max(1, intOf(page, 1));
        int from = Math.min(kind.size(), (p - 1) * PAGE_SIZE);
        return new ArrayList<>(kind.subList(from, Math.min(kind.size(), from + PAGE_SIZE)));
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String id) {
        for (Iterator<Map<String, Object>> it = items.iterator(); it.hasNext(); ) {
            Map<String, Object> m = it.next();
            if (m.get("id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intOf(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A number as the app's beans take it in strings: no trailing ".0" for whole amounts. */
    private static String num(double x) {
        return java.math.BigDecimal.valueOf(x).stripTrailingZeros().toPlainString();
    }
}
