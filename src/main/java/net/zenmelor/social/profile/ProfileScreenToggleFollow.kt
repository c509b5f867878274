/*
 * Invoking this no-argument function toggles follow through the held profile view model.
 */
package net.zenmelor.social.profile

internal class ProfileScreenToggleFollow(private val receiver: ProfileViewModel) : Function0<Unit> {
  public override fun invoke() { receiver.toggleFollow() }
}
