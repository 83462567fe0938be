/*
 * Subclasses the JPush SDK's JCommonService without adding any behavior.
 */
package com.zennedor.fhouse.service

import cn.jpush.android.service.JCommonService

class JpushCommonService : JCommonService() {

}
