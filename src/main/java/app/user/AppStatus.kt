/*
 * Two states, Resume and Pause, with no data attached.
 */
package app.user

enum class AppStatus { Resume, Pause }
