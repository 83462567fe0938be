/*
 * The fields match the arguments of OssUtils.initAliOss: the STS key id, secret and token, plus
 * the bucket and endpoint.
 */
package com.zennedor.fhouse.bean

/**
 * Temporary OSS credentials.
 */
class OssBean {
    var accessKeyId: String? = null
    var accessKeySecret: String? = null
    var securityToken: String? = null
    var bucket: String? = null
    var endpoint: String? = null
}
