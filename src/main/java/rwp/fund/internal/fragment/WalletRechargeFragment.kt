/*
 * Shows a deposit address for one of two chains and lets the user copy it or save it as a QR
 * image. initView reads the in/out money config to pick which radio button starts checked and to
 * set btnType, then requests the address with RetrofitManager.model.addr(btnType). A radio change
 * checks the chosen chain against the same config and requests again. Each address response fills
 * tv_link, redraws the QR in iv_qrcode and enables copy and save, so both act on whatever tv_link
 * last received. Saving needs write-storage permission, obtained through EasyPermissions callbacks
 * that lead back to saveQrcode.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.CapturePhotoUtils
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.kingja.loadsir.core.LoadService
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import rwp.fund.internal.widget.QrCodeUtil
import rwp.im.export.ImMarkerFragment
import rwp.user.export.getCurrentUser
import rwp.fund.R

class WalletRechargeFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {
    companion object {
        /**
         * Request code passed to requestPermissions; the EasyPermissions callbacks below do not
         * check it, since this is the only request this fragment makes.
         */
        const val REQUEST_PERMISSION = 1
    }

    /**
     * Read only by loadData, where a null value skips the success and error display.
     */
    private var loadService: LoadService<Any>? = null

    //    1-OMNI钱包，2-ERC20钱包，0-均未开放
    var btnType = 1;
    override fun getLayoutId(): Int {
        return R.layout.fragment_wallet_recharge
    }

    override fun initView() {
        // The child is added only when the container is empty, so recreating the view after a
        // state restore does not stack a second ImMarkerFragment; commitAllowingStateLoss lets the
        // add go through even after state has been saved.
        if (childFragmentManager.findFragmentById(R.id.fl_im) == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_im,ImMarkerFragment.newInstance(2,"lxkf5")).commitAllowingStateLoss()
        }

        view!!.findViewById<TextView>(R.id.btn_copy).setOnClickListener(View.OnClickListener {
            // Copies whatever tv_link shows at the moment of the click, which is the last address
            // received for either chain.
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val view = view!!.findViewById<TextView>(R.id.tv_link)
            cmb.primaryClip = ClipData.newPlainText(null, view.text.toString())
            showLongToast(getString(R.string.copy_success))
            umengEvent(context, "fzdz1")
        })
        view!!.findViewById<TextView>(R.id.tv_save_label).setOnClickListener(View.OnClickListener {
            // The spread operator passes the permissions array as varargs; with the permission
            // already held the image is saved at once, otherwise saving waits for
            // onPermissionsGranted.
            if (EasyPermissions.hasPermissions(context, *permissions)) {
                saveQrcode()
            } else {
                // The request is made through this fragment with REQUEST_PERMISSION, so the
                // result comes back to this fragment's onRequestPermissionsResult.
                requestPermissions(permissions, REQUEST_PERMISSION)
            }
            umengEvent(context, "bctp1")
        })

        try {
            // Any failure here, such as a null config, a missing incurrency_tips key or a value
            // that is not a CharSequence, is swallowed and leaves tv_tips unchanged.
            view!!.findViewById<TextView>(R.id.tv_tips).text = AppConfigHelper.inOutMoneyConfig!!.inmoney.usdt["incurrency_tips"] as CharSequence
        } catch ( e:Exception){}
        // These checks run before the RadioGroup listener is attached, so setting isChecked here
        // sends no request; the explicit fetch further down covers the starting state. Example:
        // open_ERC20 = 1 and open_OMMI = 0 checks ERC20 and sets btnType to 2; with both flags at
        // 1 no branch matches, the layout's checked state stays and btnType keeps 1.
        if(AppConfigHelper.inOutMoneyConfig!!.inmoney.open_ERC20 == 0 && AppConfigHelper.inOutMoneyConfig!!.inmoney.open_OMMI == 1) {
            view!!.findViewById<RadioButton>(R.id.btn_erc20).isChecked = false
            view!!.findViewById<RadioButton>(R.id.btn_omni).isChecked = true
        } else if(AppConfigHelper.inOutMoneyConfig!!.inmoney.open_ERC20 == 1 && AppConfigHelper.inOutMoneyConfig!!.inmoney.open_OMMI == 0){
            view!!.findViewById<RadioButton>(R.id.btn_erc20).isChecked = true
            view!!.findViewById<RadioButton>(R.id.btn_omni).isChecked = false
            btnType = 2
        } else if(AppConfigHelper.inOutMoneyConfig!!.inmoney.open_OMMI == 0 && AppConfigHelper.inOutMoneyConfig!!.inmoney.open_OMMI == 0){
            view!!.findViewById<RadioButton>(R.id.btn_erc20).isChecked = false
            view!!.findViewById<RadioButton>(R.id.btn_omni).isChecked = false
            btnType = 0
        }
        // Every check change is tested against the config before any request. Picking a closed
        // chain checks the other button instead, which fires this listener again with that
        // button's id; if that chain is open, the nested call loads its address.
        view!!.findViewById<RadioGroup>(R.id.sg).setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.btn_erc20 && AppConfigHelper.inOutMoneyConfig!!.inmoney.open_ERC20 == 0){
                view!!.findViewById<RadioButton>(R.id.btn_omni).isChecked = true
                showLongToast("暂不支持此链充币")
                return@setOnCheckedChangeListener
            }
            if(checkedId == R.id.btn_omni && AppConfigHelper.inOutMoneyConfig!!.inmoney.open_OMMI == 0){
                view!!.findViewById<RadioButton>(R.id.btn_erc20).isChecked = true
                showLongToast("暂不支持此链充币")
                return@setOnCheckedChangeListener
            }
            // With both chains closed, both buttons are cleared and btnType becomes 0, and no
            // request is made.
            if(AppConfigHelper.inOutMoneyConfig!!.inmoney.open_ERC20 == 0 && AppConfigHelper.inOutMoneyConfig!!.inmoney.open_OMMI == 0){
                view!!.findViewById<RadioButton>(R.id.btn_erc20).isChecked = false
                view!!.findViewById<RadioButton>(R.id.btn_omni).isChecked = false
                btnType = 0
                showLongToast("暂不支持此链充币")
                return@setOnCheckedChangeListener
            }
            // ERC20 maps to 2 and any other id to 1, matching the codes passed to addr.
            btnType = if (checkedId == R.id.btn_erc20){2}else{1}
            // retData arrives as a JSON string and is parsed a second time; a response without
            // retData or addr returns early, leaving tv_link, the QR and both buttons as they
            // were.
            RetrofitManager.model.addr(btnType)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY) // 自动管理生命周期，页面销毁自动解绑监听
                .subscribeBy(onError = {
                    Log.e("inOutConfigAddr", it.message ?: it.toString())
                }, onNext = {
                    Log.d("inOutConfigAddr", it.toString())
                    if (!it.has("retData")) return@subscribeBy
                    val retData = JSONObject(it.optString("retData"))
                    if (!retData.has("addr")) return@subscribeBy
                    view!!.findViewById<TextView>(R.id.tv_link).text = retData.optString("addr")
                    generateQrcode(retData.optString("addr"))
                    view!!.findViewById<TextView>(R.id.tv_save_label).isEnabled = true
                    view!!.findViewById<TextView>(R.id.btn_copy).isEnabled = true
                })
        }
        // Initial load for the chain chosen above, skipped when btnType is 0; the response is
        // handled the same way as in the listener.
        if(btnType != 0){
            RetrofitManager.model.addr(btnType)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY) // 自动管理生命周期，页面销毁自动解绑监听
                .subscribeBy(onError = {
                    Log.e("inOutConfigAddr", it.message ?: it.toString())
                }, onNext = {
                    Log.d("inOutConfigAddr", it.toString())
                    if (!it.has("retData")) return@subscribeBy
                    val retData = JSONObject(it.optString("retData"))
                    if (!retData.has("addr")) return@subscribeBy
                    view!!.findViewById<TextView>(R.id.tv_link).text = retData.optString("addr")
                    generateQrcode(retData.optString("addr"))
                    view!!.findViewById<TextView>(R.id.tv_save_label).isEnabled = true
                    view!!.findViewById<TextView>(R.id.btn_copy).isEnabled = true
                })
        }
    }

    override fun lazyload() {
        super.lazyload()
    }

    /**
     * Reads the address from info.addr of a TradeClient response; a missing info or addr gives
     * null, which is shown in tv_link and passed on to generateQrcode.
     */
    private fun loadData() {
        TradeClient.api.getRechargeAddress()
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onNext = {
                val address = it?.optJSONObject("info")?.optString("addr")
                view!!.findViewById<TextView>(R.id.tv_link).text = address
                generateQrcode(address)
                loadService?.showSuccess()
            }, onError = {
                loadService?.let { it.showError() }
            })
    }

    /**
     * Passes the address, a size of 500 and the launcher icon bitmap to
     * QrCodeUtil.createQRCodeWithLogo and shows the result in iv_qrcode; view!! throws if the
     * fragment has no view.
     */
    fun generateQrcode(address: String?) {
        val barcodeEncoder = BarcodeEncoder()
        val size: Int = com.blankj.utilcode.util.SizeUtils.dp2px(150f)
        val bitmap1 = QrCodeUtil.createQRCodeWithLogo(address, 500, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        view!!.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(bitmap1)
    }

    /**
     * Rebuilds the QR from the current tv_link text rather than reading iv_qrcode, then inserts it
     * through the content resolver with a description holding the current user's mobile number, or
     * the text null when there is none. The success toast is shown without checking any result
     * from insertImage.
     */
    private fun saveQrcode() {
        val barcodeEncoder = BarcodeEncoder()
        val size: Int = com.blankj.utilcode.util.SizeUtils.dp2px(180f)
        val bitmap1 = QrCodeUtil.createQRCodeWithLogo(view!!.findViewById<TextView>(R.id.tv_link).text.toString(), 500, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        val user = User.getCurrentUser()
        CapturePhotoUtils.insertImage(context.contentResolver, bitmap1, "充值地址", "${user?.user?.mobile}的充值地址")
        showLongToast(getString(R.string.save_image_success))
    }

    /**
     * Only write-storage access is requested before inserting the image.
     */
    private val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Forwards the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Any denial reports that saving failed; the save is not retried.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>?) {
        showLongToast(getString(R.string.permission_denied_save_fail))
    }

    /**
     * perms lists only what this result granted, so the full set is checked again before saving.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        LogUtils.d("onPermissionsGranted:" + requestCode + ":" + perms.size)
        if (EasyPermissions.hasPermissions(context, *permissions)) {
            saveQrcode()
        }
    }
}
