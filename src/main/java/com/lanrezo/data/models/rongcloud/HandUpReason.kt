/*
 * Holds integer hang-up reason codes 1 to 7 and sorts them into expected and unexpected ones.
 */
package com.lanrezo.data.models.rongcloud

/**
 * @desc 挂断理由
 */
class HandUpReason {
    /**
     * isUnfortunateReason is true only for codes 3, 5, 6 and 7, so NORMAL, NO_COINS,
     * CL_CALL_TIMEOUT and unknown codes give false.
     */
    companion object {
        val NORMAL = 1//普通挂断原因
        val NO_COINS = 2//余额不足
        val CL_EXCEPTION = 3//远程用户端/本地异常
        val CL_CALL_TIMEOUT = 4//远程用户未应答
        val CL_REMOTE_USER_LEFT = 5 ////远程用户挂断
        val SER_EXCEPTION = 6//服务端/服务器异常
        val NET_EXCEPTION = 7//网络异常

        /**
         * 返回是否为不期望出现的情况
         */
        fun isUnfortunateReason(reason: Int): Boolean =
            reason == CL_EXCEPTION || reason == CL_REMOTE_USER_LEFT || reason == SER_EXCEPTION || reason == NET_EXCEPTION

    }
}
