/*
 * A dialog that shows the caller-supplied text as its title and offers two actions: the close
 * button only dismisses it, while tapping the image dismisses it and then routes through ARouter
 * to a destination chosen by the user's login state.
 */
package rwp.home

import ai.rrr.rwp.base.BaseDialog
import ai.rrr.rwp.http.bean.User

import android.content.Context
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter

import rwp.user.export.isLogin

class VisitorGetRegisterDialog(context: Context, private val content: String) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.dialog_visitor_get_register

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageButton>(R.id.ib_close).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.iv).setOnClickListener {
            // Dismissing first means the dialog is already gone before the routed screen opens, in
            // both login branches.
            dismiss()
            //已登录去主页 否则去登录页
            ARouter.getInstance()
                    .build(
                            if (User.isLogin)
                                "/rwp/simulationMain"
                            else
                                "/user/login"
                    )
                    .navigation(context)
        }

        val tv = findViewById<TextView>(R.id.tv_title)
        tv.text = content
    }

}
