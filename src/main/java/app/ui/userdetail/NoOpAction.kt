/*
 * Holds a shared empty lambda used as a do-nothing callback.
 */
package app.ui.userdetail

internal val NoOpAction = fun() {}
