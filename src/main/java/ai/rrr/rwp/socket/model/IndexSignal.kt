/*
 * Holds one trading signal's time, price and type, and links it to a candle by timestamp.
 */
package ai.rrr.rwp.socket.model

data class IndexSignal(
        /**
         * 信号的时间戳
         */
        val time: Int,
        /**
         * 信号价格
         */
        val price:Double,
        /**
         * 信号类型
         */
        val signaltype:Int,

        /**
      	 *  信号对应的蜡烛线的时间戳
      	 */
        val klinetime:Int
){
    /**
     * Returns true only when signaltype is -1.
     */
    fun isUp():Boolean  = signaltype == -1
}
