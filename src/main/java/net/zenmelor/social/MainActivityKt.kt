@file:JvmName("MainActivityKt")

package net.zenmelor.social

import androidx.compose.ui.graphics.Color

/** App accent color. */
val SocialAccent = Color(0xFF6F42C1)
