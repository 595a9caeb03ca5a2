/*
 * Value holder of four nullable strings; any of them may be null.
 */
package com.lanrezo.data.models.rongcloud

data class CmdMsgEntity(val code: String?, val commandId: String?, val command: String?, val commandData: String?)
