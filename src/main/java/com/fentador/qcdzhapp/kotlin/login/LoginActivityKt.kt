/*
 * Builds a login screen whose title, third-party entries and login mode depend on boolean flags
 * read through SystemUtil.getSharedBoolean, each defaulting to false. initView runs the setup
 * steps in a fixed order, and initViews must come before the steps that use the view fields.
 * initLoginType records the mode in type, and onClick reads it to decide what the login button
 * does. Which views get this activity as click listener differs by mode, so not every branch in
 * onClick can be reached in every mode.
 */
package com.fentador.qcdzhapp.kotlin.login

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import com.gyf.immersionbar.ImmersionBar
import com.fentador.qcdzhapp.R
import com.fentador.qcdzhapp.base.BaseActivity
import com.fentador.qcdzhapp.config.GsConfig
import com.fentador.qcdzhapp.user.view.IpActivity
import com.obrilio.zsgs.utils.SystemUtil
import com.fentador.qcdzhapp.weigt.CustomButton

class LoginActivityKt : BaseActivity(), View.OnClickListener {

    /**
     * 账户密码登录
     */
    private val normalType = 0

    /**
     * 无用户名登录
     */
    private val noUsernameType = 1

    /**
     * 认证登录
     */
    private val authType = 2
    /**
     * Holds normalType, noUsernameType or authType; it is assigned once in initLoginType and read
     * in onClick.
     */
    private var type = 0

    /**
     * Every view field stays null until initViews runs, and later code uses safe calls, so any
     * step run before initViews changes nothing.
     */
    private var etUser: EditText? = null
    private var etPassword: EditText? = null
    private var etVerCode: EditText? = null
    private var viewSwitcher: ViewSwitcher? = null
    private var btnMsg: CustomButton? = null
    private var ivCode: ImageView? = null
    private var llCode: LinearLayout? = null
    private var btnLogin: Button? = null
    private var tvForget: TextView? = null
    private var tvRegister: TextView? = null
    private var llThirdLogin: LinearLayout? = null
    private var tvAliPay: TextView? = null
    private var tvSaic: TextView? = null

    private val controller: LoginController by lazy { LoginController.instance(this) }

    override fun setViewId() = R.layout.zsgs_activity_login

    override fun initView() {
        // 设置状态栏
        ImmersionBar.with(this).keyboardEnable(false).init()

        initTitle()
        // Must run before initThirdLogin and initLoginType, which read the fields it fills.
        initViews()
        initThirdLogin()
        initLoginType()
        initIpPort()
    }

    private fun initTitle() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)

        // The title depends on the "hi_flag" preference; when the flag is absent, the default
        // login_title is shown.
        if (SystemUtil.getSharedBoolean("hi_flag", false)) {
            tvTitle.text = getString(R.string.zsgs_login_title_hi)
        } else {
            tvTitle.text = getString(R.string.login_title)
        }
    }

    private fun initViews() {
        etUser = findViewById(R.id.et_username)
        etPassword = findViewById(R.id.et_password)
        etVerCode = findViewById(R.id.et_code)
        viewSwitcher = findViewById(R.id.switcher_view)
        btnMsg = findViewById(R.id.btn_msg)
        ivCode = findViewById(R.id.iv_code)
        llCode = findViewById(R.id.ll_code)
        btnLogin = findViewById(R.id.btn_login)
        tvForget = findViewById(R.id.tv_reset)
        tvRegister = findViewById(R.id.tv_register)
        llThirdLogin = findViewById(R.id.ll_thirdLogin)
        tvAliPay = findViewById(R.id.tv_alipay)
        tvSaic = findViewById(R.id.tv_zongju)
    }

    private fun initThirdLogin() {
        val hasAliLogin = SystemUtil.getSharedBoolean("zfbLogin", false)
        val hasSaicLogin = SystemUtil.getSharedBoolean("zongju_login", false)
        // When both flags are false, the whole row is hidden. Otherwise each entry is either wired
        // or hidden by itself; for example, zfbLogin true with zongju_login false leaves Alipay
        // clickable and hides the other entry.
        if (!hasAliLogin && !hasSaicLogin) {
            llThirdLogin?.visibility = View.GONE
        } else {
            if (hasAliLogin) {
                tvAliPay?.setOnClickListener(this)
            } else {
                tvAliPay?.visibility = View.GONE
            }
            if (hasSaicLogin) {
                tvSaic?.setOnClickListener(this)
            } else {
                tvSaic?.visibility = View.GONE
            }
        }
    }

    private fun initLoginType() {
        // The first true flag wins: "noUserName" is checked before "authLogin", and with neither
        // flag set the type is normalType.
        type = when {
            SystemUtil.getSharedBoolean("noUserName", false) -> noUsernameType
            SystemUtil.getSharedBoolean("authLogin", false) -> authType
            else -> normalType
        }

        // In normal mode both tv_reset and btn_msg are wired. In no-username mode tv_reset is
        // relabelled but gets no listener, and the password field is hidden. In auth mode the
        // password field and the code row are also hidden, and neither tv_reset nor btn_msg is
        // wired.
        if (type == normalType) {
            tvForget?.setOnClickListener(this)
            btnMsg?.setOnClickListener(this)
        } else if (type == noUsernameType) {
            tvForget?.text = "没有帐号？"
            etPassword?.visibility = View.GONE
            btnMsg?.setOnClickListener(this)
        } else if (type == authType) {
            tvForget?.text = "没有帐号？"
            btnLogin?.text = "认证登录"
            etPassword?.visibility = View.GONE
            llCode?.visibility = View.GONE
        }
        // Register and login are wired in every mode.
        tvRegister?.setOnClickListener(this)
        btnLogin?.setOnClickListener(this)
    }

    private fun initIpPort() {
        val tvIp = findViewById<TextView>(R.id.tv_ip)
        // The IP entry is shown only when GsConfig.AREA equals "001"; tapping it opens IpActivity.
        if (TextUtils.equals("001", GsConfig.AREA)) {
            tvIp.visibility = View.VISIBLE
            tvIp.setOnClickListener {
                val intent = Intent(this, IpActivity::class.java)
                startActivity(intent)
            }
        } else {
            tvIp.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_msg -> sendMsg()
            // The same button starts a different flow depending on type; authType goes to
            // authLogin and the other two modes go to login.
            R.id.btn_login -> if (type == authType) authLogin() else login()
            R.id.tv_alipay -> aliPayLogin()
            R.id.tv_zongju -> saicLogin()
            R.id.tv_reset -> resetPassword()
            R.id.tv_register -> register()
        }
    }

    private fun sendMsg() {

    }

    private fun authLogin() {

    }

    private fun login() {

    }

    private fun aliPayLogin() {

    }

    private fun saicLogin() {

    }

    private fun resetPassword() {

    }

    private fun register() {

    }
}
