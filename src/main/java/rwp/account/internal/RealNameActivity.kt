/*
 * Collects a name, an ID number and two ID card photos, uploads each photo to Qiniu storage, and
 * submits all four values for verification. On creation it fetches an upload token into
 * qiniuToken. Tapping a card area opens a single-image picker. onActivityResult compresses the
 * chosen picture, crops it with UCrop, and uploads the crop, or the compressed original if
 * cropping fails. A successful upload shows the image in the matching ImageView and stores the
 * upload key in that view's tag, which doSubmit reads back. The isFront field carries the chosen
 * side across the picker, crop and upload steps, so only one selection should be in flight at a
 * time.
 */
package rwp.account.internal

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.QiniuTokenResponse
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.nanchen.compresshelper.CompressHelper
import com.qiniu.android.storage.UploadManager
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.yalantis.ucrop.UCrop
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.config.ISListConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

import kotlinx.android.synthetic.main.activity_realname.*

import rwp.account.R
import rwp.user.export.getCurrentUser

@Route(path = "/account/realname")
class RealNameActivity : BaseActivity() {
    /**
     * Which card slot the current selection fills. It is set in selectImage and read when the
     * upload finishes: true targets iv_card1 and false targets iv_card2.
     */
    private var isFront = false
    /**
     * The compressed picture handed to UCrop, kept so it can still be uploaded if cropping fails.
     */
    private var lastSelectedImage: File? = null
    /**
     * Filled from the token response in getQiNiuToken and passed to every upload.
     */
    private var qiniuToken = ""
    /**
     * Request code for the result screen; when that screen returns, onActivityResult finishes this
     * activity too.
     */
    private val realNameRequestCode = 9998

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_realname)
        // Starts the token request at once; uploads read qiniuToken when they run, not at this
        // point.
        getQiNiuToken()
        initView()
    }

    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        cl_card.setOnClickListener { selectImage(true) }
        cl_card2.setOnClickListener { selectImage(false) }
        btn_submit.setOnClickListener { doSubmit() }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: name, then ID number, then
     * the ID length, which must be exactly 15 or 18 (so 17 fails), then both card tags. Tags are
     * set only after a successful upload, so a picture that failed to upload blocks submission.
     */
    private fun doSubmit(){
        var name = et_name.text.toString()
        var idCard = et_idcard.text.toString()
        if(TextUtils.isEmpty(name)){
            this.showLongToast(getString(R.string.full_name_hint))
            return
        }
        if(TextUtils.isEmpty(idCard)){
            this.showLongToast(getString(R.string.full_certificate_empty_hint))
            return
        }
        if(!(idCard.length == 15 || idCard.length == 18)){
            this.showLongToast(getString(R.string.full_correct_certificate_hint))
            return
        }
        // A null or non-String tag gives null, and the elvis branch returns from doSubmit after
        // the toast.
        val img1 = iv_card1.tag as? String ?: kotlin.run {
            this.showLongToast(getString(R.string.idimg1_empty_hint))
            return
        }
        val img2 = iv_card2.tag as? String ?: kotlin.run {
            this.showLongToast(getString(R.string.idimg2_empty_hint))
            return
        }
        showProgress()

        // On success, the cached current user's kyc_status is set to 1 locally, the result screen
        // opens with status 1, and this activity finishes.
        RetrofitManager.model
                .userVerify(name, idCard, img1, img2)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onNext = {
                    hideProgress(false)
                    Log.d("jdoe", "realname: $it")
                    User.getCurrentUser()?.user?.kyc_status = 1
                    ARouter.getInstance()
                            .build("/account/realname_result")
                            .withInt("status", 1)
                            .navigation(this, realNameRequestCode)
                    finish()
                }, onError = {
                   hideProgress()
                    Log.d("jdoe", "realname onError: $it")
                    // a verification that is already in progress is reported as pending
                    val status = if (it.message == "已认证中...") 1 else -1

                    if (it.isApiExcetion()) {
                        // API errors open the result screen with the server message and status 1
                        // or -1. Any other error only shows a toast and leaves the form as it is.
                        ARouter.getInstance()
                                .build("/account/realname_result")
                                .withInt("status", status)
                                .withString("msg", it.message)
                                .navigation(this, realNameRequestCode)
                    } else {
                        this.showLongToast(getString(R.string.submit_fail))
                    }
                })
    }


    /**
     * Records which side is being chosen, then opens a one-image picker with a camera option. The
     * picture comes back in onActivityResult under REQUEST_CODE_IMG.
     */
    private fun selectImage(isFront: Boolean) {
        this.isFront = isFront
        val config = ISListConfig.Builder()
                .multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .backResId(R.drawable.ic_back_black)
                .title(getString(R.string.image))
                .allImagesText(getString(R.string.all_images))
                .btnText(getString(R.string.confirm))
                .titleColor(ContextCompat.getColor(this, R.color.ds_content))
                .titleBgColor(ContextCompat.getColor(this, R.color.white))
                .needCamera(true)
                .maxNum(1)
                .build()
        ISNav.getInstance().toListActivity(this, config, REQUEST_CODE_IMG)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each non-empty path is compressed, keeping the original file if compression throws. It
        // is then cropped into cacheDir under the same file name. lastSelectedImage ends up as the
        // file from the last path handled.
        if (requestCode == REQUEST_CODE_IMG && resultCode == Activity.RESULT_OK &&
                data != null) {
            data.getStringArrayListExtra("result")
                    .forEach {
                        if (!TextUtils.isEmpty(it)) {
                            var targetFile = File(it)

                            try {
                                targetFile = CompressHelper.getDefault(this).compressToFile(File(it))
                            } catch (e: Throwable) {
                            }
                            // Uses a 1.6:1 crop box with the result capped at 800 by 500 pixels.
                            // UCrop answers through onActivityResult with UCrop.REQUEST_CROP.
                            UCrop.of(Uri.fromFile(targetFile), Uri.fromFile(File(this.cacheDir, targetFile.name)))
                                    .withAspectRatio(1.6f, 1.0f)
                                    .withMaxResultSize(800, 500)
                                    .start(context as Activity)
                            lastSelectedImage = targetFile
                        }

                    }
        }

        // The cropped file is uploaded for the side saved in isFront.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            val resultUri = UCrop.getOutput(data)
            uploadImage(File(resultUri?.path))
        }


        //crop fail
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            // Falls back to uploading the uncropped compressed picture, so the slot can still be
            // filled.
            this.showLongToast(getString(R.string.crop_fail))
            lastSelectedImage?.let {
                uploadImage(it)
            }
        }
        // Any return from the result screen, whatever its resultCode, closes this activity as
        // well.
        if (requestCode == realNameRequestCode) {
            finish()
        }
    }

    /**
     * The file is compressed again and stored under a random UUID key ending in .jpeg, so each
     * upload gets its own key. That key is later submitted as the image value.
     */
    private fun uploadImage(file: File) {
        val compressedImage = CompressHelper.getDefault(this).compressToFile(file)
        showProgress()
        val filePath = compressedImage.absolutePath
        val key = UUID.randomUUID().toString() + ".jpeg"
        upLoadImageFile(compressedImage, filePath, key, qiniuToken, isFront)
    }

    private fun upLoadImageFile(file: File, filePath: String, key: String, token: String, isFront: Boolean) {
        showProgress()
        val uploadManager = UploadManager()
        // The callback's key parameter shadows the outer key. On success it becomes the view's
        // tag, and the bitmap shown is read from the local compressed file rather than downloaded.
        // Both branches hide the progress shown before the upload.
        uploadManager.put(filePath, key, token,
                { key, info, res ->
                    if (info.isOK) {
                        val url = "" + key
                        Log.i("jdoe", "Upload Success:$url")
                        this.showLongToast("上传图片成功")
                        val selectedImage = Uri.fromFile(file)
                        val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, selectedImage); if (isFront) {
                            iv_card1.setImageBitmap(bitmap)
                            iv_card1.tag = url
                        } else {
                            iv_card2.setImageBitmap(bitmap)
                            iv_card2.tag = url
                        }
                        hideProgress()
                    } else {
                        Log.i("jdoe", "Upload Fail")
                        this.showLongToast("上传图片失败")
                        hideProgress()
                    }
                    Log.i("qiniu",
                            key + ",\r\n " + info + ",\r\n " + res)
                }, null)
    }

    /**
     * Requests an upload token for the current user. The response is re-parsed from its string
     * form into QiniuTokenResponse, and retData.token is kept. The user is asserted non-null, so
     * this screen needs a signed-in user. On error a network toast shows and qiniuToken keeps its
     * previous value.
     */
    private fun getQiNiuToken() {
        showProgress()
        RetrofitManager.model
                .getQiniuToken(User.getCurrentUser()!!.token, "bbj-sfz")
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onNext = {
                    hideProgress()
                    Log.d("jdoe", "getQiNiuToken")
                    val ret = Gson().fromJson(it.toString(), QiniuTokenResponse::class.java)
                    qiniuToken = ret.retData.token

                }, onError = {
                    Log.d("jdoe", "getQiNiuToken onError $it")
                    hideProgress()
                    this.showLongToast(getString(R.string.network_error))
                })
    }

    companion object {
        /**
         * Request code for the image picker, matched in onActivityResult.
         */
        const val REQUEST_CODE_IMG = 1

        const val kBBJSFZImageURL = ""
    }
}
