/*
 * Groups a route value, its KClass, a label, a tag, and normal and selected icons.
 */
package net.zenmelor.social

import androidx.compose.ui.graphics.vector.ImageVector
import kotlin.reflect.KClass

data class Tab(
    val route: Any,
    val routeClass: KClass<*>,
    val label: String,
    val tag: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
)
