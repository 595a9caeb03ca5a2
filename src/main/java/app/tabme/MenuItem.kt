/*
 * Lists the Me-tab menu row types and the row data pairing resource ids with a type.
 */
package app.tabme

enum class MenuItemType { Vip, CustomService, BlockedList, About, Language, Setting }

/** A row of the Me tab's menu: title and icon resources and what it opens. */
data class MenuItem(val title: Int, val icon: Int, val type: MenuItemType)
