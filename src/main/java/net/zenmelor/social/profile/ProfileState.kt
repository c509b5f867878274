/*
 * Immutable profile screen state whose defaults mean loading has started, with no user or error
 * yet.
 */
package net.zenmelor.social.profile

import net.zenmelor.core.net.ApiError
import net.zenmelor.core.social.User

data class ProfileState(
  val loading: Boolean = true,
  val refreshing: Boolean = false,
  val error: ApiError? = null,
  val user: User? = null,
  val followBusy: Boolean = false,
)
