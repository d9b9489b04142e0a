/*
 * Lets the user add, edit or delete a receiving bank card. An optional card passed in the
 * "paytype" extra switches the screen from add mode to edit mode. onCreate reads that extra before
 * initView, so the delete button is revealed only when a card exists, and then fills the three
 * fields from it. Submit checks the fields and calls bindCard or modifyCard, while delete asks for
 * confirmation and calls deleteCard. Both requests are tied to ON_DESTROY and, on success, finish
 * with RESULT_OK.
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

@Route(path = "/fund/bind_bankcard")
class BindBankCardActivity : BaseActivity() {
    /**
     * Card being edited, or null when a new card is being added; initView, doDelete and onSubmit
     * all branch on it.
     */
    private var receiveMoneyChannel: DepositeMethod.RetDataBean.PayMethodsBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bank_card)
        // as? yields null when the extra is absent or of another type, which leaves the screen in
        // add mode.
        this.receiveMoneyChannel = intent.getSerializableExtra("paytype") as? DepositeMethod.RetDataBean.PayMethodsBean
        initView()
        this.receiveMoneyChannel?.let {
            findViewById<EditText>(R.id.et_name).setText(it.name)
            findViewById<EditText>(R.id.et_account).setText(it.account)
            findViewById<EditText>(R.id.et_bank_name).setText(it.bank)
        }
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        // Deletion runs only from the dialog button labelled R.string.confirm; the other button
        // just closes the dialog.
        findViewById<Button>(R.id.btn_delete).setOnClickListener { AlertDialog.Builder(this@BindBankCardActivity)
                .setMessage("确定删除吗?")
                .setPositiveButton(R.string.cancel)
                .setNegativeButton(R.string.confirm) { dialog, which ->
                    dialog.dismiss()
                    doDelete()
                }
                .show() }
        findViewById<Button>(R.id.btn_submit).setOnClickListener { onSubmit() }
        // Must run after receiveMoneyChannel is assigned in onCreate; called earlier, it would
        // never reveal the delete button.
        if (receiveMoneyChannel != null) {
            findViewById<Button>(R.id.btn_delete).show()
        }
    }

    internal fun doDelete() {
        // Requires receiveMoneyChannel and its id to be non-null, because the !! throws otherwise.
        RetrofitManager.model.deleteCard(receiveMoneyChannel?.id!!)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    Log.d("tang", "deleteCard: $it")
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                },
                        onNext = {
                            Log.d("tang", "deleteCard: $it")
                            val result = Gson().fromJson<BaseReponse<*>>(it.toString(), BaseReponse::class.java)
                            if (result.retCode == 0) {
                                // The reply is turned back into a string and parsed with Gson, and
                                // only retCode 0 counts as success; any other code shows the
                                // delete-failed toast and keeps the screen open.
                                hideProgress(false)
                                showLongToast(getString(R.string.delete_success))
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                showLongToast(getString(R.string.delete_failed))
                            }
                        })
    }

    private fun onSubmit() {
        val name = findViewById<EditText>(R.id.et_name).text.toString()
        val bank = findViewById<EditText>(R.id.et_bank_name).text.toString()
        val account = findViewById<EditText>(R.id.et_account).text.toString()
        // Each field is checked after trimming, so input made only of spaces is rejected, and the
        // first empty field stops submission with a toast.
        if (TextUtils.isEmpty(name.trim())) {
            showLongToast(getString(R.string.name_empty_hint))
            return
        }
        if (TextUtils.isEmpty(bank.trim())) {
            showLongToast("开户银行名字不能为空")
            return
        }
        if (TextUtils.isEmpty(account.trim())) {
            showLongToast("银行卡号不能为空")
            return
        }
        showProgress()
        // Read once so the choice of request and the success message both use the same card
        // reference.
        val channel = this.receiveMoneyChannel
        showProgress()
        val param = JSONObject()
        param.put("paytype", "2")
        param.put("name", name)
        param.put("account", account)
        param.put("bank", bank)
        (if (channel == null) RetrofitManager.model.bindCard("2", name, bank, account) else {
            // Edit mode passes the existing card id as a string to modifyCard, while add mode
            // calls bindCard. Both get the same name, bank and account plus the fixed "2".
            param.put("id", channel.id)
            RetrofitManager.model.modifyCard(channel.id.toString(), name, bank, account, "2")
        })
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
                }, onNext = {
                    hideProgress(false)
                    showLongToast(getString(if (channel == null) R.string.add_success else R.string.update_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                })
    }

}
