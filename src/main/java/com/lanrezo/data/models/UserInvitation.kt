package com.lanrezo.data.models

/** The strategy's user-invitation block; the app reads none of its fields. */
class UserInvitation
