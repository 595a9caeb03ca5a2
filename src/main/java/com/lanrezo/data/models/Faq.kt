/*
 * Pairs optional content text with an optional list of FaqInfo entries, either of which may be
 * null.
 */
package com.lanrezo.data.models

data class Faq(val content: String?, val faqInfoList: List<FaqInfo>?)
