/*
 * Holds the account's money figures, open order list and latest price snapshot in static fields
 * shared across the process. Balance, freeze and grants start at -1 to mark them as not yet
 * loaded. Their getters report such negatives as 0, while isBalanceAvailable reads the raw
 * balance. setBalance, both init overloads and clear end in update, which posts a MoneyEvent so
 * subscribers re-read the figures. calTotalAssets and calTotalProfitAndLoss combine the order list
 * with a price event through Calc.
 */
package rwp.fund.export;

import ai.rrr.rwp.socket.model.Order;
import ai.rrr.rwp.socket.util.Calc;
import ai.rrr.rwp.socket.ws.event.DataPriceEvent;
import ai.rrr.rwp.socket.ws.event.PriceEvent;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MoneyCenter {
    private static Double balance = -1.0;
    private static Double freeze = -1.0;
    private static Double grants = -1.0;
    private static Double back_commition = 0.0;

    private static final Double rate = 0.03;
    private static ArrayList<Order> orderList;
    private static DataPriceEvent latestPx;

    /**
     * Needs setLatestPx to have run first; looks up the code in the stored snapshot and divides
     * its raw price by 100, so a stored 650000 becomes 6500.0.
     */
    public static Double getLatestPx(String code) {
        return ((PriceEvent) latestPx.getData().get(code)).getP() / 100.0;
    }

    public static void setLatestPx(DataPriceEvent latestPx) {
        MoneyCenter.latestPx = latestPx;
    }

    /**
     * 判断余额接口是否可用
     */
    public static boolean isBalanceAvailable() {
        // Reads the raw field rather than the clamped getter, so this is false while
        // balance is still -1.
        return balance >= 0;
    }

    public static boolean isOrderAvailable() {
        return orderList != null;
    }


    public static Double getRate() {
        return rate;
    }

    public static Double getBack_commition() {
        if (back_commition < 0) return 0.0;
        return back_commition;
    }

    public static Double getGrants() {
        if (grants < 0) return 0.0;
        return grants;
    }

    public static Double getBalance() {
        if (balance < 0) return 0.0;
        return balance;
    }

    public static Double getFreeze() {
        if (freeze < 0) return 0.0;
        return freeze;
    }

    public static void setBalance(Double balanceReal) {
        MoneyCenter.balance = balanceReal;
        update();
    }

    public static void init(Double balance, Double freeze) {
        MoneyCenter.balance = balance;
        MoneyCenter.freeze = freeze;
        update();
    }

    public static void init(Double balance, Double freeze, Double grant, Double back_commition) {
        MoneyCenter.balance = balance;
        MoneyCenter.freeze = freeze;
        MoneyCenter.grants = grant;
        MoneyCenter.back_commition = back_commition;
        update();
    }

    public static ArrayList<Order> getOrderList() {
        if (orderList != null) {
            Log.e("will", "getSize:" + orderList.size());
        }
        return orderList;
    }

    /**
     * Replacing the list posts no MoneyEvent, unlike the balance setters.
     */
    public static void setOrderList(ArrayList<Order> orderList) {
        MoneyCenter.orderList = orderList;
        if (MoneyCenter.orderList != null)
            Log.e("will", "setSize:" + MoneyCenter.orderList.size());
    }

    /**
     * Resets only the orders and balance; freeze, grants and back_commition keep their values.
     */
    public static void clear() {
        MoneyCenter.orderList = null;
        balance = -1.0;
        update();
    }


    /**
     * 根据服务器下发的报价信息重新计算盈亏值
     *
     * @param dataPriceEvent
     */
    public static BigDecimal calTotalProfitAndLoss(DataPriceEvent dataPriceEvent) {
        return Calc.INSTANCE.calcProfitAndLoss(dataPriceEvent, orderList, false, false);
    }

    /**
     * 计算总资产
     *
     * @param e 最后的报价
     */
    public static BigDecimal calTotalAssets(DataPriceEvent e) {
        // orderList must be set before this runs, since the loop below iterates it directly;
        // isOrderAvailable reports whether it is.
        BigDecimal totalAssets = Calc.INSTANCE.calcProfitAndLoss(e, orderList, true, true);
        for (Order order : orderList) {
            // Cash-buy orders with close type "3" add their open amount on top of the Calc result.
            if (order.isCashBuy() && "3".equals(order.getCloseType())) {
                totalAssets = totalAssets.add(new BigDecimal(order.getOpenamount()));
            }
        }
        // Balance is scaled by 100 before being added, so a balance of 12.5 contributes 1250 to
        // the total.
        BigDecimal newBig = totalAssets.add(new BigDecimal(MoneyCenter.getBalance() * 100));
        return newBig;
    }


    public static void update() {
        EventBus.getDefault().post(new MoneyEvent());
    }

}
