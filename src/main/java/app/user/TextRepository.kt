/*
 * Translates text without showing a toast and returns "" when the result is null.
 */
package app.user

import app.data.translate.TranslationRepository

object TextRepository {

    suspend fun fetchText(text:String) = TranslationRepository.translateContent(text, isShowToast = false) ?: ""

}
