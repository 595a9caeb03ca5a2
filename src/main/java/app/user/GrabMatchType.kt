package app.user

/** normal: a call to one chosen user; grabMatch: a random match. */
enum class GrabMatchType { normal, grabMatch }
