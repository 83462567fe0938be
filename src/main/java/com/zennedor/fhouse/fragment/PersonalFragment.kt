/*
 * Builds the personal-center screen: a three-column grid of account entries and a vertical list of
 * service entries, each filled from parallel label and icon lists and routed by item position to
 * another screen. Entries that need an account go through AppUtils.isLoginToLogin and stop when it
 * returns false. Each time the fragment resumes or is shown again, updateInfo either fetches the
 * profile to refresh the header and stored token, or shows the logged-out header. The earnings
 * entry runs a chain: showPwd opens a password dialog, and checkPwd asks the server whether to
 * open earnings, reopen the dialog, or report an error.
 */
package com.zennedor.fhouse.fragment

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.PermissionUtils.FullCallback
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.bean.ResultBean
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.callback.OnCallback
import com.zennedor.baselib.custom.CustomDialog
import com.zennedor.baselib.enumer.Constance
import com.zennedor.baselib.http.BaseObservableSubscriber
import com.zennedor.baselib.http.HttpRequest
import com.zennedor.baselib.utils.ActivityManager
import com.zennedor.baselib.utils.ImageLoader
import com.zennedor.baselib.utils.MyBarUtils
import com.zennedor.baselib.utils.PermissionUtils
import com.zennedor.baselib.utils.SharePreUser
import com.zennedor.baselib.utils.ToastUtils
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.LoginActivity
import com.zennedor.fhouse.activity.WebActivity
import com.zennedor.fhouse.activity.person.FeedbackActivity
import com.zennedor.fhouse.activity.person.HouseTipsActivity
import com.zennedor.fhouse.activity.person.MyCertificationActivity
import com.zennedor.fhouse.activity.person.MyExtendActivity
import com.zennedor.fhouse.activity.person.MyProfitActivity
import com.zennedor.fhouse.activity.person.PwdChangeActivity
import com.zennedor.fhouse.activity.person.SafeCenterActivity
import com.zennedor.fhouse.activity.person.UserInfoActivity
import com.zennedor.fhouse.bean.CateBean
import com.zennedor.fhouse.bean.UserBean
import com.zennedor.fhouse.custom.PWDDialog
import com.zennedor.fhouse.http.HttpManager
import com.zennedor.fhouse.popup.PopupQR
import com.zennedor.fhouse.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.fragment_personal.*

class PersonalFragment : BaseFragment(), IClickListener {

    // Parallel to topImgs: index i gives the label and icon of grid cell i, and the click handler
    // in initView switches on that same index, so reordering one list means reordering the other
    // and the when branches.
    internal var topList = arrayListOf(
        "我的认证",
        "我的收益",
        "账户与安全",
    )
    internal var topImgs = arrayListOf(
        R.drawable.icon_wdrz,
        R.drawable.icon_wdsy,
        R.drawable.icon_zhyaq,
    )

    // Parallel to bottomImgs in the same way; its size also decides which row is treated as last
    // when the divider is hidden.
    internal var bottomList = arrayListOf(
        "我的推广",
        "意见反馈",
        "使用介绍",
        "购房贴士",
        "关于我们"
    )
    internal var bottomImgs = arrayListOf(
        R.drawable.icon_extend,
        R.drawable.icon_yjfk,
        R.drawable.icon_syjs,
        R.drawable.icon_gfts,
        R.drawable.icon_about
    )

    // Created in initView; nullable until then, which is why listeners are attached with safe
    // calls.
    private var topAdapter: BaseAdapter<String>? = null
    private var bottomAdapter: BaseAdapter<String>? = null


    // Kept between clicks so a second tap on linQR while the popup is showing dismisses it instead
    // of stacking another.
    private var popupQR: PopupQR? = null

    override fun initView() {
        // Nested scrolling is turned off on both lists, so their scrolling is not passed through
        // the nested-scrolling mechanism to an enclosing parent.
        rvTop.isNestedScrollingEnabled = false
        // Span count 3 with three top entries puts them all in a single row.
        rvTop.layoutManager = GridLayoutManager(requireActivity(), 3)
        rvBottom.isNestedScrollingEnabled = false
        rvBottom.layoutManager = LinearLayoutManager(requireActivity())

        topAdapter = BaseAdapter(topList, R.layout.view_person_cate_list)
        rvTop.adapter = topAdapter
        rvTop.isFocusable = false
        topAdapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val imgView = viewHolder.getCurrentView(R.id.imgCate) as RoundedImageView
                val txtView = viewHolder.getCurrentView(R.id.tvCateName) as TextView
                ImageLoader.showImage(requireActivity(), topImgs[position], imgView)
                // Fresh LinearLayout params are built on every bind, replacing whatever params the
                // item layout gave the label with wrap-content size and an 8dp top margin.
                val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.topMargin = SizeUtils.dp2px(8f)
                txtView.layoutParams = layoutParams
                txtView.text = topList[position]
                // The listener is reset on every bind and captures the bound position, so position
                // 0, 1 or 2 picks the action for that cell.
                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(v: View?) {
                        val activity = requireActivity()
                        when (position) {
                            0 -> {
                                // Each top entry proceeds only when AppUtils.isLoginToLogin
                                // returns true.
                                if (!AppUtils.isLoginToLogin(activity)) {
                                    return
                                }
                                //身份认证
                                startActivity(MyCertificationActivity::class.java)
                            }
                            // Earnings does not open directly; access goes through the password
                            // dialog and the server check in checkPwd.
                            1 -> {
                                if (!AppUtils.isLoginToLogin(activity)) {
                                    return
                                }
                                //我的收益
                                showPwd()
                            }
                            2 -> {
                                if (!AppUtils.isLoginToLogin(activity)) {
                                    return
                                }
                                //安全中心
                                startActivity(SafeCenterActivity::class.java)
                            }
                        }
                    }
                })
            }

        })

        bottomAdapter = BaseAdapter(bottomList, R.layout.view_func_list)
        rvBottom.adapter = bottomAdapter
        rvBottom.isFocusable = false
        bottomAdapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val imgView = viewHolder.getCurrentView(R.id.imgCate) as ImageView
                val txtView = viewHolder.getCurrentView(R.id.tvCateName) as TextView
                val vSplit = viewHolder.getCurrentView<View>(R.id.vSplit)
                // hide the divider under the last item
                if (position == bottomList.size - 1) {
                    vSplit.visibility = View.INVISIBLE
                }else{
                    // Holders are recycled, so this branch is needed: without it a holder that
                    // once showed the last row would keep a hidden divider when reused for another
                    // row.
                    vSplit.visibility = View.VISIBLE
                }
                ImageLoader.showImage(requireActivity(), bottomImgs[position], imgView)
                txtView.text = bottomList[position]
                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(v: View?) {
                        when (position) {
                            0 -> {
                                // Only the first two bottom entries require login; the other three
                                // open for any user.
                                if (!AppUtils.isLoginToLogin(requireActivity())) {
                                    return
                                }
                                //我的推广
                                startActivity(MyExtendActivity::class.java)
                            }
                            1 -> {
                                if (!AppUtils.isLoginToLogin(requireActivity())) {
                                    return
                                }
                                //意见反馈
                                startActivity(FeedbackActivity::class.java)
                            }
                            2 -> {
                                //使用介绍
                                val bundle = Bundle()
                                // WebActivity receives an integer type plus a title; this entry
                                // passes 7, the About entry below passes 2.
                                bundle.putInt("type", 7)
                                bundle.putString("title", "使用介绍")
                                startActivity(WebActivity::class.java, bundle)
                            }
                            3 -> {
                                //购房贴士
                                startActivity(HouseTipsActivity::class.java)
                            }
                            4 -> {
                                //关于我们
                                val bundle = Bundle()
                                bundle.putInt("type", 2)
                                bundle.putString("title", "关于我们")
                                startActivity(WebActivity::class.java, bundle)
                            }
                        }
                    }
                })
            }
        })
    }

    override fun initData() {
        // The logout label, the user header and the QR row all route to this fragment's
        // onClickView.
        tvLogout.setOnClickListener(this)
        clUser.setOnClickListener(this)
        linQR.setOnClickListener(this)
    }

    override fun layoutID(): Int {
        return R.layout.fragment_personal
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the header on each resume so a login or logout done on another screen shows
        // here.
        updateInfo()
    }

    // Fragments switched with show/hide do not get onResume, so the title bar and user info are
    // refreshed here when the fragment becomes visible.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            MyBarUtils.setTitle(requireActivity(), false)
            updateInfo()
        }
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.linQR -> {
                if (!AppUtils.isLoginToLogin(requireActivity())) {
                    return
                }
                // Built when opened, so the code holds the user info fetched since; sized to the
                // full screen width and height.
                if (popupQR?.isShowing != true) popupQR = PopupQR(requireActivity(), ScreenUtils.getScreenWidth() * 1, ScreenUtils.getScreenHeight() * 1)
                // If the popup is already showing, the tap closes it; otherwise it is shown once
                // WRITE_EXTERNAL_STORAGE is held, asking for the permission first when missing.
                popupQR?.run {
                    if (this.isShowing) {
                        this.dismiss()
                    } else {
                        if (PermissionUtils.isPermission(
                                requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        ) {
                            this.showPopupWindow()
                        } else {
                            PermissionUtils.requestPermission(
                                object : FullCallback {
                                    override fun onGranted(permissionsGranted: MutableList<String>) {
                                        // this@run is the popup captured when the request was
                                        // made; it is shown only on grant, while a denial just
                                        // shows a toast.
                                        this@run.showPopupWindow()
                                    }

                                    override fun onDenied(
                                        permissionsDeniedForever: MutableList<String>,
                                        permissionsDenied: MutableList<String>
                                    ) {
                                        ToastUtils.showLong("请再设置中开启内存访问权限")
                                    }

                                },
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        }
                    }
                }
            }
            R.id.tvLogout -> {
                //退出登录
                CustomDialog.showAlert(requireActivity(), "确定退出当前账号?", 2, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if(t!= null && t == 1){
                            //退出登录
                            JPushInterface.deleteAlias(requireActivity(), 1)
                            ActivityManager.delAllActivity()
                            SharePreUser.clearAll()
                            startActivity(LoginActivity::class.java)
                        }
                    }

                })
            }
            R.id.clUser -> {
                //个人中心
                if (!AppUtils.isLoginToLogin(requireActivity())) {
                    return
                }
                startActivity(UserInfoActivity::class.java)
            }
        }


    }

    // Results "3" and "4" are dialog actions that open PwdChangeActivity with type 1 or 0 and stop
    // there; any other non-empty text is sent to checkPwd as the password, for example typing
    // abc123 leads to checkPwd("abc123"), while null or empty does nothing.
    internal fun showPwd() {
        PWDDialog.showPwdAlert(requireActivity(), object : OnCallback<String?> {
            override fun callback(t: String?) {
                when (t) {
                    "3" -> {
                        val bundle = Bundle()
                        bundle.putInt("type", 1)
                        startActivity(PwdChangeActivity::class.java, bundle)
                        return
                    }
                    "4" -> {
                        val bundle = Bundle()
                        bundle.putInt("type", 0)
                        startActivity(PwdChangeActivity::class.java, bundle)
                        return
                    }
                    else -> {}
                }
                // any other non-empty result is the entered password
                if (!TextUtils.isEmpty(t)) {
                    // The elvis fallback only satisfies the non-null parameter type, since isEmpty
                    // has already ruled out null.
                    checkPwd(t ?: "")
                }
            }

        })
    }


    // On a successful result with non-null data, saves the token (empty string when null), stores
    // the bean on MyApp.instance, and fills the header; a failed request, unsuccessful result or
    // null data leaves the header as it was.
    private fun userInfo(){
        HttpRequest.send(HttpManager.request().userInfo(), object : BaseObservableSubscriber<ResultBean<UserBean>>(){
            override fun onSuccess(t: ResultBean<UserBean>) {
                if(t.isSuccess()){
                    val bean = t.data
                    if(bean != null){
                        SharePreUser.saveString(Constance.TOKEN.v2, bean.token?:"")
                        MyApp.instance.userBean = bean
                        tvLogout.visibility = View.VISIBLE
                        // The header is updated inside the async callback, after the request
                        // finishes.
                        ImageLoader.showImage(requireActivity(), bean.headImg, imgHead)
                        tvNickname.text = bean.nickname
                    }
                }
            }

            override fun onFailed(msg: String?) {

            }

        })
    }

    // Login state decides between a network refresh and resetting the header to the default
    // avatar, the login/register prompt and a hidden logout label.
    private fun updateInfo() {
        if (AppUtils.isLogin()) {
            userInfo()
        } else {
            ImageLoader.showImage(requireActivity(), R.drawable.icon_mrtx, imgHead)
            tvNickname.text = "登录/注册"
            tvLogout.visibility = View.GONE
        }
    }


    // On success, state 0 reopens the dialog with a set-password toast, state 1 opens earnings,
    // and any other state, including null data, shows a wrong-password toast; an unsuccessful
    // result shows the server message and a request failure shows its message.
    private fun checkPwd(pwd: String) {
        HttpRequest.send(HttpManager.request().checkPwd(pwd),
            object : BaseObservableSubscriber<ResultBean<CateBean?>>(requireActivity()) {
                override fun onSuccess(t: ResultBean<CateBean?>) {
                    if (t.isSuccess()) {
                        when (t.data?.state) {
                            0 -> {
                                // Reopening the dialog lets the user pick the set-password action
                                // from it.
                                showPwd()
                                ToastUtils.showShort("请先设置密码")
                            }
                            1 -> {
                                startActivity(MyProfitActivity::class.java)
                            }
                            else -> {
                                ToastUtils.showShort("密码错误")
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

}
