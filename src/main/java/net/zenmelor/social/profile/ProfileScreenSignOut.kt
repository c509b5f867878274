/*
 * Invoking this no-argument function signs out through the held profile view model.
 */
package net.zenmelor.social.profile

internal class ProfileScreenSignOut(private val receiver: ProfileViewModel) : Function0<Unit> {
  public override fun invoke() { receiver.signOut() }
}
