/*
 * Invoking this no-argument function calls load on the held paginator.
 */
package net.zenmelor.social.profile

import net.zenmelor.social.data.Paginator

internal class ProfileScreenLoad(private val receiver: Paginator<*>) : Function0<Unit> {
  public override fun invoke() { receiver.load() }
}
