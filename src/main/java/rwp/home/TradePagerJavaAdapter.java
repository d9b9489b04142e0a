/*
 * Shows one ViewPager page per order, with the trading pair, current price, open price, direction
 * and leverage, margin, profit percentage, take-profit/stop-loss, forced-liquidation price and
 * margin rate. Its buttons pass the order back to whichever trade or simulation fragment built the
 * adapter. Orders arrive through updateData, and price events arrive through updateQuote, which
 * accepts at most one update per second. updateOrderProfit then writes the current price and a
 * profit string onto each Order. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged discards the pages and createView rebuilds each one from those fields.
 */
package rwp.home;

import ai.rrr.rwp.design.AlertDialog;
import ai.rrr.rwp.design.ColorService;
import ai.rrr.rwp.http.AppConfigHelper;
import ai.rrr.rwp.socket.model.Order;
import ai.rrr.rwp.socket.model.OrderKt;
import ai.rrr.rwp.socket.model.Quote;
import ai.rrr.rwp.socket.model.ShareOrder;
import ai.rrr.rwp.socket.util.Calc;
import ai.rrr.rwp.socket.util.UtilsKt;
import ai.rrr.rwp.socket.ws.event.PriceEvent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allen.library.SuperButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rwp.home.utils.ShareUtils;
import rwp.home.widget.AppendBondPopupWindow;
import rwp.home.widget.ForBBJDialog;

public class  TradePagerJavaAdapter  extends PagerAdapter {
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. The product is computed in int arithmetic, which fits,
     * and is then widened to long.
     */
    public static final long DAY_MILLIS = 1000 * 60 * 60 * 24;

    /**
     * One SimpleDateFormat instance is shared across all adapters. SimpleDateFormat is not
     * thread-safe, so any use from more than one thread needs outside locking.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    private Context mContext;
    /**
     * Each constructor sets exactly one of mTrade and mSimulationTrade. Every click handler checks
     * mTrade first, then mSimulationTrade.
     */
    private TradeFragment mTrade;
    private SimulationTradeFragment mSimulationTrade;
    /**
     * notifyQuoteChanged walks this list to re-render profit labels.
     */
    private List<View> mViews;
    private  int    mRate;
    /**
     * Each info click replaces this with a new dialog, and that dialog's listeners dismiss
     * whichever instance is current at click time.
     */
    private  ForBBJDialog mDialog = new  ForBBJDialog();
    private  AppendBondPopupWindow popupWindow;
    private AlertDialog dialog ;

    /**
     * Used by the live trade screen. mSimulationTrade stays null, so button clicks go to the
     * TradeFragment.
     */
    public TradePagerJavaAdapter(Context context, ViewPager container, TradeFragment trade) {
        this.mContext = context;
        this.mViews = new ArrayList();
        this.mTrade = trade;
    }

    /**
     * Used by the simulation screen. mTrade stays null, so button clicks go to the
     * SimulationTradeFragment.
     */
    public TradePagerJavaAdapter(Context context, ViewPager container, SimulationTradeFragment trade) {
        this.mContext = context;
        this.mViews = new ArrayList();
        this.mSimulationTrade = trade;
    }

    @Override
    public int getCount() {
        // Stays zero until updateData supplies a list, so the pager asks for no pages before that.
        return mOrderList == null ? 0 : mOrderList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that every existing page is stale, so each notifyDataSetChanged destroys
        // all pages and rebuilds them through instantiateItem.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Builds a fresh page from the order at this index. The view is both added to the
        // container and returned as the key that isViewFromObject matches.
        Order order = mOrderList.get(position);
        View orderView = createView(order, position);
        container.addView(orderView);
        return orderView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    /**
     * The list reference given to updateData is kept as is. updateOrderProfit writes price and
     * profit into these same Order objects.
     */
    private List<Order> mOrderList;

    private Quote mQuote;

    /**
     * Latest price event per currency id, accumulated across updates.
     */
    private HashMap<String, PriceEvent> mPriceEvent;

    /**
     * Timestamp of the last accepted update, shared by both updateQuote overloads, so a call to
     * either one within a second of the other is ignored.
     */
    long time = 0;

    public void updateQuote(Quote quote) {
        // The first call passes because time starts at 0. For calls at 0, 500 and 1200 ms, the 500
        // ms call is dropped and the 1200 ms call is accepted because 1200 - 0 > 1000.
        if(System.currentTimeMillis() - time > 1000) {
            mQuote = quote;
            updateOrderProfit();
            time = System.currentTimeMillis();
        }

    }

    public void updateQuote(HashMap<String, PriceEvent> quote) {
        if(System.currentTimeMillis() - time > 1000) {
            // The map is created lazily. putAll replaces events for the currencies in this batch
            // and keeps the last event for every other currency.
            if(mPriceEvent == null) {
                mPriceEvent = new HashMap<>();
            }
            mPriceEvent.putAll(quote);
            updateOrderProfit();
            time = System.currentTimeMillis();
        }
    }

    public void updateData(List<Order> data) {
        // Replaces the whole list and forces every page to be rebuilt.
        mOrderList = data;
        notifyDataSetChanged();
    }

    /**
     * Inflates and fills one order page. All filling runs inside one try, so a parse failure
     * partway through leaves the remaining fields at their layout defaults, but the page is still
     * returned.
     */
    private View createView(Order order, int position) {
        View v = View.inflate(mContext, R.layout.view_trade_order, null);
        TextView tv_cy = v.findViewById(R.id.tv_cy);
        // The page is tagged with the order id.
        v.setTag(order.getOrderid());
        TextView tv_openprice = v.findViewById(R.id.tv_openprice);
        LinearLayout btn_bond_setting = v.findViewById(R.id.btn_bond_setting);
        TextView tv_money = v.findViewById(R.id.tv_money);
        TextView tv_bond_tit = v.findViewById(R.id.tv_bond_tit);
        TextView tv_direction = v.findViewById(R.id.tv_direction);
        TextView tv_openamount_and_fee = v.findViewById(R.id.tv_openamount_and_fee);
        TextView tv_openamount_and_fee_label = v.findViewById(R.id.tv_openamount_and_fee_label);
        TextView tv_opentime = v.findViewById(R.id.tv_opentime);
        TextView icon_bond = v.findViewById(R.id.icon_bond);
        TextView tv_profit_loss_label = v.findViewById(R.id.tv_profit_loss_label);
        TextView tv_tp_sl = v.findViewById(R.id.tv_tp_sl);
        TextView tv_xjd = v.findViewById(R.id.tv_xjd);
        View btn_setting = v.findViewById(R.id.btn_setting);
        TextView tv_hyjz = v.findViewById(R.id.tv_hyjz);
        TextView tv_order_profit = v.findViewById(R.id.tv_order_profit);
        TextView tv_count_down = v.findViewById(R.id.tv_count_down);
        TextView tv_coupon_loss_desc = v.findViewById(R.id.tv_coupon_loss_desc);
        TextView rate_e2 = v.findViewById(R.id.rate_e2);
        TextView tv_bzjl=v.findViewById(R.id.tv);
        TextView contract_lever=v.findViewById(R.id.contract_lever);
        ImageView use_coupon_img=v.findViewById(R.id.use_coupon);
        ImageView right_share=v.findViewById(R.id.right_share);
        TextView btn_text=v.findViewById(R.id.btn_text);

        try {
            String orderProfit;
            // Drops any "+" sign so the string can later be parsed as a number in the margin-rate
            // calculation.
            if (!TextUtils.isEmpty(order.getProfit())) {
                orderProfit = order.getProfit().replaceAll("\\+", "");
            } else {
                orderProfit = order.getProfit();
            }
            Double feeAmount = 0.00;
            // An empty currency id falls back to showing the BTC pair.
            if (!TextUtils.isEmpty(order.getCurrency_id()))
                tv_cy.setText(order.getCurrency_id() + "/USDT");
            else
                tv_cy.setText("BTC/USDT");
            // nowMoney is the current price that updateOrderProfit writes from the latest price
            // event.
            if (!TextUtils.isEmpty(order.getNowMoney()))
                tv_money.setText(order.getNowMoney());
            else
                tv_money.setText("");

            // A value of 1 marks a position that has had margin appended.
            if (order.is_append_bail() == 1) {
//当前仓位是否追加保证金
                tv_bond_tit.setVisibility(View.VISIBLE);
            } else {
                tv_bond_tit.setVisibility(View.GONE);
            }
            LinearLayout ll_jc= v.findViewById(R.id.ll_jc);
            ll_jc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the auto-deleverage explanation. The first button dismisses the dialog
                    // and opens the common-question screen; the second only dismisses.
                    mDialog = new ForBBJDialog();
                    mDialog.setDialog(mContext, "自动减仓说明", mContext.getText(R.string.content_zsd).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            ARouter.getInstance().build("/profile/common_question").navigation();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                }
            });
            tv_bzjl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text comes from the app config. If loading it or building the dialog
                    // throws, the exception is swallowed and no dialog appears.
                    try {
                        mDialog=new ForBBJDialog();
                        mDialog.setDialog(mContext, "保证金率说明",
                                AppConfigHelper.Companion.getConfig(mContext).getIns_rate_text(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        ARouter.getInstance().build("/profile/common_question").navigation();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }
                                });
                    }catch (Exception e){

                    }
                }
            });


            btn_bond_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Assumes mContext is an Activity. If the cast fails, the exception is
                        // caught and printed and no popup appears.
                        popupWindow=new AppendBondPopupWindow((Activity) mContext);
                        popupWindow.loadData(order);
                        popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),Gravity.BOTTOM,0,0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Prices of 1000 and above are formatted with 2 decimals; lower prices get 4 decimals
            // so small values keep precision.
            if (order.getOpenprice() >= 1000)
                tv_openprice.setText(UtilsKt.toYuan(order.getOpenprice(), 2).toPlainString());
            else
                tv_openprice.setText(UtilsKt.toYuan(order.getOpenprice(), 4).toPlainString());

            // Label is the long or short text, a space, then the converted leverage with any ".00"
            // removed and "X" appended, so a converted value of "10.00" shows as "10X".
            tv_direction.setText(new StringBuilder().append(mContext.getString(OrderKt.isLongOrder(order) ? R.string.buy_long : R.string.buy_short)).append(" ").append(UtilsKt.angle2yuan(order.getLever() * 100D, 2).toPlainString().replace(".00","")).append("X").toString() );
            if (OrderKt.isLongOrder(order)) {
                tv_direction.setBackgroundResource(R.drawable.shape_bg_money_longs);
            } else {
                tv_direction.setBackgroundResource(R.drawable.shape_bg_moneys);
            }
            // The placeholder is set first because later code reads this label's text back to
            // decide its sign and colour.
            tv_order_profit.setText(" ");
            mRate = 0;
            btn_bond_setting.setEnabled(true);
            btn_bond_setting.setVisibility(View.VISIBLE);
            // Coupon-funded orders hide the margin button and show the coupon badge.
            if (order.isCouponBuy()) {
                btn_bond_setting.setVisibility(View.INVISIBLE);
                use_coupon_img.setVisibility(View.VISIBLE);
                //体验金合约张数
                int balance_contract=  Integer.parseInt(order.getContract_e2())/100;
                tv_hyjz.setText(""+balance_contract);
                if (!TextUtils.isEmpty(orderProfit)) {
                    // Percent = profit * 100 / (openamount / 100), rounded away from zero to 2
                    // places, then truncated by the int cast. Example: profit "1.5" with
                    // openamount 1000 gives 150 / 10 = 15, shown as "15%".
                    BigDecimal bg  = new BigDecimal(Double.parseDouble(orderProfit.replaceAll("\\+",""))* 100 /(order.getOpenamount()/100)).setScale(2,BigDecimal.ROUND_UP);
                  tv_order_profit.setText(((int) bg.doubleValue()) + "%");
                     // mRate is a field shared by all pages. It is reset for each page, keeps the
                     // percentage this page computed, and the closed-order branch below displays it.
                     mRate = (int) bg.doubleValue();
                    Log.d("tv_order_profit_1",""+mRate);
                }
                ll_jc.setVisibility(View.GONE);
                tv_opentime.setVisibility(View.VISIBLE);

            } else {
                btn_bond_setting.setVisibility(View.VISIBLE);
                use_coupon_img.setVisibility(View.GONE);
                tv_openamount_and_fee.setText(UtilsKt.toFormatString(UtilsKt.toYuan(order.getOpenamount(), 2), "#.##"));
                tv_openamount_and_fee_label.setText("保证金");
                if (!TextUtils.isEmpty(order.getProfit())) {
                    // Same percentage as the coupon branch but rounded to 1 place before the int
                    // cast truncates, so 12.34 becomes 12.4 and then shows as "12%".
                    BigDecimal bg = new BigDecimal(Double.parseDouble(order.getProfit()) * 100 / (order.getOpenamount() / 100)).setScale(1, BigDecimal.ROUND_UP);
                   tv_order_profit.setText("" + (int) bg.doubleValue() + "%");
                     mRate = (int) bg.doubleValue();
                      Log.d("tv_order_profit_2",tv_order_profit.getText().toString());
                }
                //合约价值
                int currency =Integer.parseInt(order.getContract_e2())/100;
                // The contract count, computed from contract_e2 by integer division by 100.
                tv_hyjz.setText(""+currency);
            }
            StringBuilder text = new StringBuilder();
            // Each ratio shows as "N%" when positive and "--" otherwise, joined by "/". So 20 and
            // 0 give "20%/--". A non-numeric ratio throws and ends the page fill.
            int spradio = Integer.parseInt(order.getSpradio());
            if (spradio > 0) {
                text.append(spradio + "%");
            } else {
                text.append("--");
            }
            text.append("/");
            int slradio = Integer.parseInt(order.getSlradio());
            if (slradio > 0) {
                text.append(slradio + "%");
            } else {
                text.append("--");
            }
            tv_tp_sl.setText(text.toString());

            SuperButton btn = v.findViewById(R.id.btn_close_order);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close type "2" goes to the limit-order handler, "3" closes the position, and
                    // any other type goes to the cancel/show handler.
                    if (mTrade != null) {
                        if (order.getCloseType().equals("2"))
                            mTrade.onCloseLimitOrder(order);
                        else if (order.getCloseType().equals("3"))
                            mTrade.onCloseOrder(order, false);
                        else
                            mTrade.onCancelOrderShow(order);
                    } else if (mSimulationTrade != null) {
                        if (order.getCloseType().equals("2"))
                            mSimulationTrade.onCloseLimitOrder(order);
                        else if (order.getCloseType().equals("3"))
                            mSimulationTrade.onCloseOrder(order, false);
                        else
                            mSimulationTrade.onCancelOrderShow(order);
                    }
                }
            });
            btn_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens order settings in whichever fragment owns the adapter.
                    if (mTrade != null) {
                        mTrade.onSetting(order);
                    } else if (mSimulationTrade != null) {
                        mSimulationTrade.onSetting(order);
                    }
                }
            });
            // Colour is decided from the label text, not the raw profit. "--" is grey; text with
            // no "-" that is not "0%" gets a "+" and the profit colour; anything else, including
            // "0%", gets the loss colour.
            if (!TextUtils.isEmpty(order.getProfit())) {
                if ("--".equals(order.getProfit())) {
                    tv_order_profit.setText(order.getProfit());
                    tv_order_profit.setTextColor(ContextCompat.getColor(mContext,R.color.grayDark));
                } else if (!tv_order_profit.getText().toString().contains("-") && !tv_order_profit.getText().toString().equals("0%")) {
                    tv_order_profit.setText("+" + tv_order_profit.getText().toString());//盈利
                    tv_order_profit.setTextColor(ColorService.INSTANCE.getProfitColor());
                } else {
                    tv_order_profit.setTextColor(ColorService.INSTANCE.getLossColor());
                }

            } else {
                // An empty profit counts as zero in the margin-rate maths below.
                orderProfit = "0";
                tv_order_profit.setText("--");
                tv_order_profit.setTextColor(Color.BLACK);
            }
            Log.d("tv_order_profit_3",tv_order_profit.getText().toString());
            // The coupon loss note appears only for coupon orders. The countdown is hidden in both
            // cases.
            if (order.isCouponBuy()) {
                tv_coupon_loss_desc.setVisibility(View.VISIBLE);
                tv_count_down.setVisibility(View.GONE);
            } else {
                tv_coupon_loss_desc.setVisibility(View.GONE);
                tv_count_down.setVisibility(View.GONE);
            }
            right_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the values for the share card from the order's rate, close price,
                    // open price, direction flag, leverage, P&L and currency.
                    ShareOrder order1=new ShareOrder(order.getOrder_rate_e2(),
                            order.getClosePrice_e2(),""+order.getOpenprice(),order.getBsflag().equals("2"),
                            ""+order.getLever(),   //倍数
                            order.getContract_pl_e2(),     //盈亏
                            order.getCurrency_id()  //币种
                    );
                    String tips="无敌是多么寂寞";
                    int resid=R.drawable.happy;
                    String rate_e2 = order.getOrder_rate_e2();
                    // A negative rate switches the share card to the sad caption and image. An
                    // empty rate keeps the happy defaults.
                    if(!TextUtils.isEmpty(rate_e2)){
                        if(Integer.parseInt(rate_e2)<0){
                            tips="自古佳人多命薄";
                            resid=R.drawable.nohappy;
                        }else{
                            tips="无敌是多么寂寞";
                            resid=R.drawable.happy;

                        }
                    }
                    new ShareUtils().createShareUrl(mContext,order1,tips,resid);
                }
            });
            icon_bond.setVisibility(View.VISIBLE);
            tv_profit_loss_label.setVisibility(View.VISIBLE);
            tv_order_profit.setVisibility(View.VISIBLE);
            // Close type "2" is a pending limit order: the button becomes cancel, the profit is
            // forced to "0%", and the margin button and share icon are hidden.
            if (order.getCloseType().equals("2")) {
                btn_bond_setting.setVisibility(View.INVISIBLE);
                tv_opentime.setText("等待建仓（限价单将保留24小时）");
                btn_text.setText("撤单");
                btn.setShapeType(0).setShapeGradientStartColor(mContext.getResources().getColor(R.color.btn_blue)).setShapeGradientEndColor(mContext.getResources().getColor(R.color.btn_blue)).setShapeGradientCenterColor(mContext.getResources().getColor(R.color.btn_blue)).setUseShape();
                btn_setting.setVisibility(View.VISIBLE);
                right_share.setVisibility(View.GONE);
                tv_order_profit.setText("0%");
                ll_jc.setVisibility(View.GONE);
                tv_opentime.setVisibility(View.VISIBLE);
                tv_xjd.setVisibility(View.VISIBLE);
            } else if (order.getCloseType().equals("3")) {
                // Close type "3" is an open position: the button becomes close, in yellow.
                tv_opentime.setText("");
                btn_text.setText("平仓");
                btn.setShapeType(0).setShapeGradientStartColor(mContext.getResources().getColor(R.color.btn_yellow)).setShapeGradientEndColor(mContext.getResources().getColor(R.color.btn_yellow)).setShapeGradientCenterColor(mContext.getResources().getColor(R.color.btn_yellow)).setUseShape();
                btn_setting.setVisibility(View.VISIBLE);
                right_share.setVisibility(View.GONE);
                tv_xjd.setVisibility(View.GONE);
                // The auto-deleverage row replaces the open-time text only for non-coupon
                // positions.
                if(!order.isCouponBuy()){
                    ll_jc.setVisibility(View.VISIBLE);
                    tv_opentime.setVisibility(View.GONE);
                }

            } else {
                // Any other close type is treated as closed: the margin button is disabled and the
                // share icon is shown.
                btn_bond_setting.setEnabled(false);
                icon_bond.setVisibility(View.GONE);
                tv_xjd.setVisibility(View.GONE);
                tv_opentime.setText("已平仓");
                btn_text.setText("确定");
                btn.setShapeType(0).setShapeGradientStartColor(mContext.getResources().getColor(R.color.btn_blue)).setShapeGradientEndColor(mContext.getResources().getColor(R.color.btn_blue)).setShapeGradientCenterColor(mContext.getResources().getColor(R.color.btn_blue)).setUseShape();
                btn_setting.setVisibility(View.GONE);
                right_share.setVisibility(View.VISIBLE);
                // Shows the percentage stored in mRate earlier in this same call, or 0 if this
                // order had no profit string.
                tv_order_profit.setText(mRate+"%");
                ll_jc.setVisibility(View.GONE);
                tv_opentime.setVisibility(View.VISIBLE);
                // Close type "7" is a forced close, which hides the profit and share controls.
                if (order.getCloseType().equals("7")) {
                    tv_opentime.setText("已强制平仓");
                    tv_profit_loss_label.setVisibility(View.INVISIBLE);
                    tv_order_profit.setVisibility(View.INVISIBLE);
                    right_share.setVisibility(View.INVISIBLE);
                }

            }
            Log.d("tv_order_profit_4",tv_order_profit.getText().toString());

            // This runs after the close-type branches, so it decides settings-button visibility
            // for every order, overriding what those branches set.
            if (order.isCouponBuy()) {
                btn_setting.setVisibility(View.GONE);
            } else {
                btn_setting.setVisibility(View.VISIBLE);
            }
            // Guarantees a parseable string for the margin-rate calculation.
            if(orderProfit==null)
                orderProfit="0";

            // 强平价格
            if(order.getForce_price_e2() != null) {
                // Uses the same 1000 threshold and 2 or 4 decimal choice as the open price. A null
                // value leaves the field unchanged.
                if (order.getForce_price_e2() >= 1000)
                    contract_lever.setText(UtilsKt.toYuan(order.getForce_price_e2().doubleValue(), 2).toPlainString());
                else
                    contract_lever.setText(UtilsKt.toYuan(order.getForce_price_e2().doubleValue(), 4).toPlainString());
            }

            // A missing funding rate counts as zero.
            int feeRate = 0;
            if(order.getFund_rate_e6() != null) {
                feeRate = order.getFund_rate_e6();
            }
            // 手续费金额
            double tempRate = order.getOpenamount() * order.getFee() / 1.0E6;
            // Margin rate = (openamount - openamount*fee/1e6 + profit*100) / openamount -
            // int(lever)*feeRate/1e6, times 100. Example: openamount 1000, fee 1000, profit "-2",
            // feeRate 0 gives 799/1000 = 0.799, so 79.9, shown as "79%".
            double amount = order.getOpenamount() - tempRate + Double.parseDouble(orderProfit.replaceAll("\\+", "")) * 100d;
            double fundRate = (int) order.getLever() * (feeRate / 1.0E6);
            BigDecimal bgo = new BigDecimal((amount / order.getOpenamount() - fundRate) * 100).setScale(1, BigDecimal.ROUND_UP);
            int rates= (int) bgo.doubleValue();
            // Negative results are shown as 0%.
            if(rates<0){
                rates=0;
            }
            rate_e2.setText(rates + "%");
        } catch (Exception e) {
            // Any failure above is only printed, and the partly filled page is still returned.
            e.printStackTrace();
        }
        return v;
    }

    private void setProfitAndLoss(Order order, TextView tv_order_profit){
        // The profit is computed from the latest price of the order's currency. A non-negative
        // value gets a "+" prefix and the profit colour, and a negative value gets the loss
        // colour.
        if(mPriceEvent != null && mPriceEvent.containsKey(order.getCurrency_id())) {
            double latestPx = mPriceEvent.get(order.getCurrency_id()).toQuote().getLatestPx();
            BigDecimal value = Calc.INSTANCE.calcProfitAndLoss(latestPx, order, false, false);
            String result = UtilsKt.toFormatString(UtilsKt.toYuan(value, 2), "0.00");
            if(value.doubleValue() >= 0){
                tv_order_profit.setText("+"+result);
            }else{
                tv_order_profit.setText(result);
            }
            tv_order_profit.setTextColor(ColorService.INSTANCE.getProfitOrLossColor(value.doubleValue() >= 0));

        }
        else{
            // With no price for the currency, the label shows grey "--".
            tv_order_profit.setText("--");
            tv_order_profit.setTextColor(ContextCompat.getColor(mContext,R.color.grayDark));
        }
    }

    private String getProfitAndLoss(Order order) {
        if (mPriceEvent != null && mPriceEvent.containsKey(order.getCurrency_id())) {
            double latestPx = 0;
            // Price choice by close type: "2" (pending) uses 0, "3" (open) uses the live latest
            // price, and any other type uses the stored close price, or 0 if that is empty.
            if (!order.getCloseType().equals("2")) {
                if (order.getCloseType().equals("3")) {
                    latestPx = mPriceEvent.get(order.getCurrency_id()).toQuote().getLatestPx();
                } else {
                    if(!TextUtils.isEmpty(order.getClosePrice_e2())) {
                        latestPx = Double.parseDouble(order.getClosePrice_e2());
                    }
                }
            }
            BigDecimal value = Calc.INSTANCE.calcProfitAndLoss(latestPx, order, false, false);
            String result = UtilsKt.toFormatString(UtilsKt.toYuan(value, 2), "0.00");
            // A zero price yields "", which createView treats as no profit and displays as "--".
            if (latestPx == 0) {
                return "";
            }
            if (value.doubleValue() >= 0) {
                return "+" + result;
            } else {
                return result;
            }

        } else {
            // "--" is returned when the currency has no price event, even for closed orders whose
            // close price is stored.
            return "--";
        }

    }

    private void notifyQuoteChanged() {
       // Re-renders only the profit label on each view in mViews through setProfitAndLoss.
       for(View v : mViews){
           TextView tv_order_profit = v.findViewById(R.id.tv_order_profit);
           setProfitAndLoss((Order)v.getTag(), tv_order_profit);
       }
    }

    /**
     * Works only once both orders and price events exist. An order whose currency has no price
     * event yet is skipped; the others are updated and the pager is refreshed.
     */
    private void updateOrderProfit() {
        if (mOrderList != null && mPriceEvent != null) {
            for (Order item : mOrderList) {
                if(!mPriceEvent.containsKey(item.getCurrency_id()))
                    continue;
                // Raw prices below 100000 are scaled as P*1000 through angle2yuan and then divided
                // by 100000. Larger prices are scaled as P/100, with no further division.
                if(mPriceEvent.get(item.getCurrency_id()).getP()<100000) {
                    item.setNowMoney("" + (UtilsKt.angle2yuan((mPriceEvent.get(item.getCurrency_id()).getP() * 1000), 2).doubleValue())/100000);
                }else{
                    item.setNowMoney("" + (UtilsKt.angle2yuan((mPriceEvent.get(item.getCurrency_id()).getP()/100), 2).doubleValue()));
                }
                String  sProfit=getProfitAndLoss(item);
                Log.d("tv_order_profit_0",sProfit+"------"+item.getNowMoney());
                // createView reads this string when it rebuilds the page.
                item.setProfit(sProfit);
            }
            // POSITION_NONE makes this rebuild every page from the updated orders.
            notifyDataSetChanged();
        }
    }
}
