/*
 * Holds a single public static int flag that any code can overwrite; it starts at -1.
 */
package rwp.trade.internal.util;

public class SpUtil {

    public static  int isGetSp=-1;//1-->已经读取过sp 0-->未读取过sp，需要读取sp

}
