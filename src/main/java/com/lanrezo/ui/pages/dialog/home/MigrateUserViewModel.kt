/*
 * Picks display text for migration dialogs from the translation map in the inherited
 * messagesState.
 */
package com.lanrezo.ui.pages.dialog.home

import com.lanrezo.ui.pages.chat.TranslateMigrateViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MigrateUserViewModel  @Inject constructor(

) : TranslateMigrateViewModel() {

    private fun isContentPresent(contentUse: String): Boolean {
        return !messagesState.value.translateMap[contentUse].isNullOrEmpty()
    }

    /**
     * Returns resString only when it is non-null, differs from key, and contentUse has a non-empty
     * map entry; otherwise it returns the map entry for key, or key itself. For example, key "a",
     * resString "b" and contentUse "c" with an entry for "c" give "b", and with no entry for "c"
     * they give the entry for "a" or "a".
     */
    fun resolveText(
        key: String,
        resString: String?,
        contentUse: String?
    ): String {
        // 判断翻译是否可用
        return if (resString != null && key != resString && !contentUse.isNullOrEmpty() && isContentPresent(
                contentUse
            )
        ) {
            resString
        } else {
            messagesState.value.translateMap[key] ?: key
        }
    }

}
