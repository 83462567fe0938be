package com.zennedor.fhouse.http

object HttpUrl {

    const val OSS_FORNT_URL = "https://oss.example/"

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so the trailing slash is
     * required if this value is ever passed to baseUrl.
     */
    const val BASE_PATH = "https://203.0.113.10:8080/house/"
    const val BASE_IMG_URL = ""

    const val API_LOGIN = "userApi/login" // 登陆
    const val API_PWD_CHECK = "userApi/checkSecurityPwd" // 校验安全密码
    const val API_MSG_CODE = "userApi/getMsgCode" // 验证码
    const val API_TIMESTAMP = "userApi/getCurSysTimestamp" // 当前时间
    const val API_SET_PWD = "userApi/updateSecurityPwd" // 设置密码
    const val API_AD_LIST = "adApi/getAd" // 首页广告图
    const val API_TIPS_LIST = "homeTipsApi/getHomeTipsList" // 首页-官方动态
    const val API_COLLECT_LIST = "userCollectionApi/getCollectionHouseList" // 我的收藏列表
    const val API_USER_INFO = "userApi/auth/findUserInfo" // 用户信息
    const val API_BILL_LIST = "userApi/auth/getUserMyFlowLog" // 用户流水
    const val API_EXTEND_LIST = "userApi/auth/getMyDownUserList" // 我的推广
    const val API_SYS_MSG_LIST = "messageApi/getMessageList" // 系统通知
    const val API_NOTICE_MSG_LIST = "noticeApi/getNoticeListResult" // 公告通知
    const val API_NOTICE_MSG_DETAIL = "noticeApi/getNoticeDetail" // 公告通知详情
    const val API_HOME = "homeApi/findHome" // 首页
    const val API_AUTH_INFO = "userAuthApi/getUserAuth" // 认证信息
    const val API_WITHDRAWAL_DETAIL = "withdrawalApi/getWithdrawalDetail" // 提现详情
    const val API_STS_INFO = "commonsApi/getSTSInfo" // 获取oss信息
    const val API_HOT_TAG_LIST = "commonApi/getHotSearchList" // 热搜词
    const val API_SYS_CODE_LIST = "commonApi/getCodeList" // 系统数据
    const val API_HOUSE_RENT_LIST = "commonApi/getRentList" // 出租方式
    const val API_HOUSE_REGION = "commonApi/getRegionOptTreeList" // 区域
    const val API_HOUSE_SCREEN = "commonApi/getScreenList" // 筛选分类
    const val API_HOUSE_LIST = "houseApi/getHouseListResult" // 房源列表
    const val API_MSG_NUM = "messageApi/getMessageTypeList" // 消息数
    const val API_CITY_LIST = "regionOptApi/getRegionOptList" // 开通地区
    const val API_APPLY_LIST = "houseApplyLogApi/getHouseApplyLogList" // 报备列表
    const val API_HOUSE_DETAIL = "houseApi/getHouseDetail" // 房源详情
    const val API_COLLECT = "userCollectionApi/changeUserCollection" // 收藏/取消收藏
    const val API_FEEDBACK = "feedbackApi/saveFeedback" // 意见反馈
    const val API_SAVE_AUTH = "userAuthApi/saveUserAuth" // 认证
    const val API_WITHDRAWAL_APPLY = "withdrawalApi/saveWithdrawal" // 提现申请
    const val API_BAOBEI_DETAIL = "houseApplyLogApi/getHouseApplyLogDetail" // 报备详情
    const val API_UPDATE_USER = "userApi/auth/updateUserBaseInfo" // 更新用户
    const val API_SAVE_BAOBEI = "houseApplyLogApi/saveHouseApplyLog"
    const val API_APP_UPDATE = "commonApi/checkUpdate"

    /**
     * The three %s slots are filled in order (id, headImg, name) by String.format, which inserts
     * the values as-is, without URL encoding. For example, format(SHARE_URL, "12", img, name)
     * yields ...#/?id=12&headImg=...
     */
    const val SHARE_URL = "https://share.example/house/h5/index.html#/?id=%s&headImg=%s&name=%s"
}
