/*
 * Holds two mutable static precision defaults for the order-entry input fields.
 */
package rwp.trade.internal.model;

public class MoneyConfig {
    /**
     * 下单数量输入框精度，默认为5
     */
    public static int DefaultMCount = 5;
    //价格输入框精度
    public static int DefaultLCount = 5;

}
