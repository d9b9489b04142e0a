package ai.rrr.rwp.ui

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The app's own SmartRefreshLayout, the refresh layout that a BBJBridgeWebView is given. The web
 * view decides per gesture whether this parent may take a pull (see BBJBridgeWebView).
 */
class MySmartRefreshLayout : SmartRefreshLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
