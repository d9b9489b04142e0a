/*
 * Edits Alipay receiving accounts: one screen both adds a new account and edits or deletes an
 * existing one, depending on whether a pay method was passed in the "paytype" extra. onCreate
 * reads that extra into receiveMoneyChannel, fills the form from it and wires the buttons.
 * onSubmit calls bindCard or modifyCard, and doDelete calls deleteCard. Each call is tied to
 * ON_DESTROY and runs on the io scheduler, with results handled on the main thread. On success the
 * screen returns RESULT_OK and closes.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.BaseReponse
import ai.rrr.rwp.http.bean.DepositeMethod
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import rwp.fund.R

@Route(path = "/fund/bind_alipay")
class BindAlipayActivity : BaseActivity() {

    /**
     * Null means add mode. Non-null means edit mode, and its id selects the record to modify or
     * delete.
     */
    private var receiveMoneyChannel: DepositeMethod.RetDataBean.PayMethodsBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_alipay)
        // The safe cast leaves the field null when the extra is missing or is another type, so the
        // screen falls back to add mode instead of crashing.
        receiveMoneyChannel = intent.getSerializableExtra("paytype") as? DepositeMethod.RetDataBean.PayMethodsBean
        initView()
        // Runs after initView so the fields are already bound. In add mode both inputs keep their
        // layout defaults.
        receiveMoneyChannel?.let {
            findViewById<EditText>(R.id.et_name).setText(it.name)
            findViewById<EditText>(R.id.et_account).setText(it.account)
        }
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btn_delete).setOnClickListener {
            // The confirm action sits on the negative button and the positive button only carries
            // the cancel label, so the delete runs only after the user taps confirm.
            AlertDialog.Builder(this@BindAlipayActivity)
                    .setMessage("确定删除吗?")
                    .setPositiveButton(R.string.cancel)
                    .setNegativeButton(R.string.confirm) { dialog, _ ->
                        dialog.dismiss()
                        doDelete()
                    }
                    .show()
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            onSubmit()
        }

        // The delete button is made visible here only in edit mode, which is the path by which
        // doDelete gets a non-null id.
        if (null != receiveMoneyChannel) {
            findViewById<Button>(R.id.btn_delete).show()
        }
    }

    /**
     * Needs receiveMoneyChannel to be set, because the id is forced with !!. A reply is treated as
     * success only when it parses as BaseReponse with retCode 0. Any other code shows the
     * delete-failed toast and keeps the screen open.
     */
    fun doDelete() {
        RetrofitManager
                .model
                .deleteCard(receiveMoneyChannel?.id!!)
                .filterApiError()
                .bindUntilEvent(this@BindAlipayActivity, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    Log.d("devlog", "deleteCard: $it")
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                }, onNext = {
                    Log.d("devlog", "deleteCard: $it")
                    val resp = Gson().fromJson(it.toString(), BaseReponse::class.java)
                    if (resp.retCode == 0) {
                        hideProgress(false)
                        showLongToast(getString(R.string.delete_success))
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        showLongToast(getString(R.string.delete_failed))
                    }
                })
    }

    /**
     * Validates the form and then saves it. Whitespace-only input is rejected, but the untrimmed
     * text is what gets sent.
     */
    private fun onSubmit() {
        val realName = findViewById<EditText>(R.id.et_name).text.toString()
        val account = findViewById<EditText>(R.id.et_account).text.toString()

        if (TextUtils.isEmpty(realName.trim())) {
            showLongToast(getString(R.string.name_empty_hint))
            return
        }

        if (TextUtils.isEmpty(account.trim())) {
            showLongToast(getString(R.string.acc_empty_hint))
            return
        }
        // Captures the mode once, so the add or update toast matches the request that was actually
        // made.
        val channel = receiveMoneyChannel

        showProgress()

        val req = JSONObject()
        req.put("paytype", "1") //1:支付宝
        req.put("name", realName)
        req.put("account", account)

        (if (null == receiveMoneyChannel)
            RetrofitManager.model.bindCard("1", realName, "", account)
        else {
            req.put("id", channel!!.id)
            // Updates the record by sending its id as a string together with pay type "1", the
            // same code used for a new bind.
            RetrofitManager.model.modifyCard(channel.id.toString(), realName, "", account, "1")
        })
                .filterApiError()
                .bindUntilEvent(this@BindAlipayActivity, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                }, onNext = {
                    hideProgress(false)
                    showLongToast(getString(if (null == channel) R.string.add_success else R.string.update_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                })
    }
}
