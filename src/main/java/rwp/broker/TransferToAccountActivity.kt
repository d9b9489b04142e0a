/*
 * Submits an amount from this screen to a trade API and returns the result to the screen that
 * opened it. On create it sets the layout, wires the toolbar, contact and submit buttons, and
 * queries assets. Submitting checks the amount field, shows progress, and posts the amount through
 * queryOtcOutKyc; on success it returns RESULT_OK and closes. A real-name dialog can send a name
 * through sendAddName, and success there runs the submit again. Every request is bound to the
 * activity lifecycle and disposed on destroy.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toAngle
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import org.json.JSONObject
import rwp.broker.export.ROUTE_BROKER_TRANSFER_TO_ACCOUNT
import rwp.user.export.Service

@Route(path = ROUTE_BROKER_TRANSFER_TO_ACCOUNT)
class TransferToAccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because every findViewById call below looks
        // inside it.
        setContentView(R.layout.activity_transfer_to_account)

        this.initView()
        this.loadData()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<Button>(R.id.btn_withdraw_all).setOnClickListener {
        }
        findViewById<ImageButton>(R.id.btn_contact_us).setOnClickListener { Service.showService(this) }
        findViewById<Button>(R.id.btn_submit).setOnClickListener { doSubmit() }
    }

    private fun showAuthDialog(){
        var et = EditText(this)
        // The dialog can't be cancelled, so it closes only through one of its two buttons.
        val mDialog = AlertDialog.Builder(this).setTitle("请输入您的真实姓名")
                .setView(et).setCancelable(false)
                .setPositiveButton(getString(R.string.cancel), { dialog: android.content.DialogInterface, which: Int ->
                    dialog.dismiss()
                }).setNegativeButton(getString(R.string.confirm), { dialog: android.content.DialogInterface, which: Int ->
                    var name = et.text.toString()
                    // An empty name only raises a toast. The dialog is dismissed in both branches,
                    // so the user has to reopen it to try again.
                    if("".equals(name)){
                        Toast.makeText(this,"请输入真实姓名",Toast.LENGTH_LONG).show()
                    }else{
                        sendAddName(name)
                    }
                    dialog.dismiss()
                }).show()

    }

    private fun sendAddName(name:String){
        // Binding to ON_DESTROY disposes the request when the activity is destroyed, so no toast
        // or resubmit runs on a screen that is gone.
        RetrofitManager.model.sendAddName(name).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError ={
                            Toast.makeText(this,"实名失败",Toast.LENGTH_LONG).show()
                        },

                        onNext = {
                            run {
                                // A retCode of 0 counts as success and calls doSubmit again, using
                                // the amount still in the field. Any other code shows the same
                                // failure toast as onError.
                                if (it.retCode == 0) {
                                    doSubmit()
                                } else {
                                    Toast.makeText(this,"实名失败",Toast.LENGTH_LONG).show()
                                }
                            }
                        })
    }

    private fun loadData() {
        queryAssets()
    }

    private fun queryAssets() {
        // On an error the query is resubscribed up to ten times before the error reaches
        // subscribeBy.
        TradeClient.api.queryAssets()
                .filterApiError()
                .retry(10)
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    run {
                        if (it != null) {
                            val info = it.info
                            if (info != null) {
                            }
                        }
                    }
                })
    }

    private fun doSubmit() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_amount).text)) {
            showLongToast(getString(R.string.num_empty_hint))
            return
        }

        val amount = findViewById<EditText>(R.id.et_amount).text.toString().toDoubleOrNull()
        if (amount == null) {
            showLongToast(getString(R.string.invalid_num_hint))
            return
        }

        // Every path after this point must call hideProgress, and both onError and onNext do.
        showProgress()

        val paramsOut = JSONObject()
        // The amount is converted with toAngle before it is stored under the money key.
        paramsOut.put("money", amount.toAngle())

        TradeClient.api.queryOtcOutKyc(paramsOut)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            run {
                                hideProgress()
                                // An API exception shows its own message, and any other failure
                                // falls back to network_error.
                                showLongToast(if (it.isApiExcetion()) it.message else resources.getString(R.string.network_error))
                            }
                        },

                        onNext = {
                            run {
                                hideProgress()
                                // RESULT_OK tells the launching screen that the submit succeeded
                                // before this one closes.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
    }
}
