/*
 * Shows one page of the home screen's category shortcuts as a five-column grid. initView takes the
 * shared HomeFragment.cateList, cuts out the page chosen by the newInstance argument, copies it
 * into cateList and refreshes the adapter that reads cateList. A tapped cell opens the share
 * popup, the loan calculator web page or the category data screen, depending on the category id.
 * newInstance stores the page index in the arguments, and onCreate reads it back into param1.
 */
package com.zennedor.fhouse.fragment.home

import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennedor.baselib.adapter.BaseAdapter
import com.zennedor.baselib.adapter.BaseViewHolder
import com.zennedor.baselib.callback.IClickListener
import com.zennedor.baselib.callback.OnBindViewListener
import com.zennedor.baselib.http.IHttpUrl
import com.zennedor.baselib.popup.PopupShare
import com.zennedor.baselib.utils.ListPageUtil
import com.zennedor.fhouse.MyApp
import com.zennedor.fhouse.R
import com.zennedor.fhouse.activity.WebActivity
import com.zennedor.fhouse.activity.search.CateDataActivity
import com.zennedor.fhouse.bean.CateBean
import com.zennedor.fhouse.fragment.BaseFragment
import com.zennedor.fhouse.fragment.HomeFragment
import com.zennedor.fhouse.http.HttpUrl
import com.zennedor.fhouse.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView
import java.io.Serializable
import android.view.View
import android.widget.TextView
import com.zennedor.baselib.utils.ImageLoader

/**
 * 首页分类的item
 */
private const val ARG_PARAM1 = "param1"

class HomeCateFragment : BaseFragment() {

    // zero-based page of the category grid shown by this fragment
    private var param1: Int = 0
    /**
     * Backed by cateList itself, so changes to cateList only show after notifyDataSetChanged.
     */
    private var cateAdapter: BaseAdapter<CateBean>?=null
    /**
     * Created in initView and reused for every share tap, so a second tap closes the popup the
     * first one opened.
     */
    var popupShare: PopupShare?=null
    var cateList:ArrayList<CateBean> = ArrayList()

    override fun layoutID(): Int {
        return R.layout.fragment_home_cate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun initView() {
        popupShare= PopupShare(requireActivity())
        val rvCate:RecyclerView?=view?.findViewById(R.id.rvCate)
        // Nested scrolling is switched off so the grid does not take part in a parent's nested
        // scroll.
        rvCate!!.isNestedScrollingEnabled  = false
        rvCate.layoutManager = GridLayoutManager(requireActivity(),5)
        cateAdapter= BaseAdapter(cateList, R.layout.view_home_cate_list)
        cateAdapter?.setOnBindViewListener(object : OnBindViewListener {
            override fun onItemViewBinding(baseViewHolder: BaseViewHolder, position: Int) {
            val imgCate = baseViewHolder.getCurrentView<RoundedImageView>(R.id.imgCate)
            val tvCateName = baseViewHolder.getCurrentView<TextView>(R.id.tvCateName)
            tvCateName.text=cateList[position].name
            // The image is picked by display name, while the click action is picked by id. These
            // two names use a local drawable, falling back to bg_img_def when imgLocal is null,
            // and every other entry loads its remote img.
            if (cateList[position].name=="分享"||cateList[position].name=="房贷计算"){
                ImageLoader.showImage(requireActivity(),cateList[position].imgLocal?:R.drawable.bg_img_def,imgCate)
            }else{
                ImageLoader.showImage(requireActivity(),cateList[position].img,imgCate)
            }
            baseViewHolder.setOnRootClickListener(object :IClickListener{
                override fun onClickView(v: View?) {
                    when(cateList[position].id){
                        "share"->{
                            // Sharing needs a signed-in user, and when isLoginToLogin returns
                            // false nothing else happens on this tap.
                            if (!AppUtils.isLoginToLogin(requireActivity())){
                                return
                            }
                            popupShare?.let {
                                if (it.isShowing()){
                                    it.dismiss()
                                }else{
                                    // Share data is refreshed only when a user bean exists, and
                                    // without one the popup still opens with whatever data it held
                                    // before.
                                    MyApp.instance.getUserBean()?.let { user->
                                        var info = resources.getString(R.string.app_info)
                                        // The head image and nickname are URI-encoded before going
                                        // into SHARE_URL, so characters such as spaces or
                                        // ampersands do not break the query.
                                        var url = String.format(HttpUrl.SHARE_URL,user.id,Uri.encode(user.headImg),Uri.encode(user.nickname))
                                        it.updateData("房大侠",info,url,R.mipmap.ic_launcher_round)
                                    }
                                    it.showPopupWindow()
                                }
                            }
                            return
                        }
                        "fd"->{
                            // The loan calculator is a web page under BASE_URL, opened in
                            // WebActivity with type 5 and its title.
                            val bundle = Bundle()
                            bundle.putInt("type",5)
                            bundle.putString("title","房贷计算")
                            bundle.putString("content",IHttpUrl.BASE_URL+"share/index.html")
                            startActivity(WebActivity::class.java,bundle)
                            return
                        }
                    }
                    // Any other id opens the category data screen with the category's id, its name
                    // and its sonList of sub-types.
                    val bundle = Bundle()
                    bundle.putString("cateId",cateList[position].id)
                    bundle.putString("cateName",cateList[position].name)
                    bundle.putSerializable("types", cateList[position].sonList as Serializable)
                    startActivity(CateDataActivity::class.java,bundle)
                }

            })

            }
        })
        rvCate.adapter=cateAdapter

        if (!HomeFragment.cateList.isEmpty()){
            // The zero-based param1 is passed as param1 + 1 with five entries per page, so param1
            // = 2 asks for page 3, matching the five columns of the grid.
            val pagedList = ListPageUtil(HomeFragment.cateList, param1 +1, 5).pagedList
            // A null paged list leaves the current cells untouched.
            pagedList?.let {
                cateList.clear()
                cateList.addAll(it)
                cateAdapter?.notifyDataSetChanged()
            }
        }else{
            // With no categories loaded at all, the page is emptied rather than keeping stale
            // cells.
            cateList.clear()
            cateAdapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
    }
    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            HomeCateFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
