/*
 * Shows the outcome of a real-name check chosen by the integer "status" extra: an image and
 * message for under review, approved or rejected. Only the approved case calls queryKycStatus,
 * which loads the stored name and ID number and reveals them with the number masked by starCardNo.
 * The rejected case swaps the submit button's close action for a route back to the upload screen.
 */
package rwp.account.internal

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton

import rwp.account.R

@Route(path = "/account/realname_result")
class RealNameResultActivity : BaseActivity() {

    /**
     * Overwritten in onCreate from the intent, where a missing extra becomes 1 rather than this
     * -1.
     */
    private var status: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_realname_result)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<SuperButton>(R.id.sb_submit).setOnClickListener {
            finish()
        }

        // Without a "status" extra the default of 1 makes the screen show the under-review state.
        status = intent.getIntExtra("status", 1)

        // Any value other than 1, 0, 2 or -1 leaves the layout's default image and text, and the
        // button simply closes the screen.
        when(status) {
            1, 0 -> {
                findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.realname_check)
                findViewById<TextView>(R.id.tv_msg).text = "您的实名认证在审核中"
            }
            2 -> {
                findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.realname_success)
                findViewById<TextView>(R.id.tv_msg).text = "您已完成实名认证"
                queryKycStatus()
            }
            -1 -> {
                findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.realname_error)
                findViewById<TextView>(R.id.tv_msg).text = "您的证件不符合要求， 请重新上传"
                // Replaces the finish-only listener set above, so in the rejected case the button
                // opens the upload route before closing.
                findViewById<SuperButton>(R.id.sb_submit).setOnClickListener {
                    ARouter.getInstance().build("/account/realname").navigation()
                    finish()
                }
            }
            else -> {
            }
        }
    }

    private fun queryKycStatus() {
        // The request is dropped when the activity is destroyed, so a late reply never touches
        // released views.
        RetrofitManager.model.kycStatus().filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    hideProgress()
                    val name = it.optString("name")
                    val cardNo = it.optString("cardNo")

                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cardNo) && name != "null" && cardNo != "null") {
                        // The card is revealed only when both fields are non-empty and neither is
                        // the literal text "null".
                        findViewById<TextView>(R.id.tv_name).text = name
                        findViewById<TextView>(R.id.tv_idcard).text = starCardNo(cardNo)
                        findViewById<LinearLayout>(R.id.ll_realname).show()
                    }
                })
    }

    /** Masks the middle of an ID number, keeping the first 6 and last 4 characters. */
    private fun starCardNo(cardNo: String?): String? {
        // Numbers shorter than 15 characters are returned unmasked; an 18-character number keeps 6
        // leading and 4 trailing characters with 8 stars between.
        val builder = StringBuilder()
        return when {
            (cardNo?.length?: 0) >= 15 -> {
                builder.append(cardNo?.substring(0, 6))
                // Adds length minus 10 stars, so the masked result keeps the input's length; a
                // 15-character number gets 5 stars.
                for (i in 1..(cardNo?.length ?: 0) - 10) {
                    builder.append("*")
                }
                builder.append(cardNo?.substring((cardNo?.length ?: 0) - 4))
                builder.toString()
            }
            else -> {
                cardNo
            }
        }
    }
}
