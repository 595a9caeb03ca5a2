/*
 * Holds a coin count with a title and bottom text that may each be null.
 */
package com.lanrezo.data.models.promotion

data class PresentedGetOnce(val coins: Int, val title: String?, val bottomDocument: String?)
