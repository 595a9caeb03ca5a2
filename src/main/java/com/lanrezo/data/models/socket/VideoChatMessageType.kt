/*
 * The two kinds of video chat message: plain text or gift.
 */
package com.lanrezo.data.models.socket

enum class VideoChatMessageType {
    text,
    gift
}
