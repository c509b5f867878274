/*
 * Invoking this no-argument function calls loadMore on the held paginator.
 */
package net.zenmelor.social.profile

import net.zenmelor.social.data.Paginator

internal class ProfileScreenLoadMore(private val receiver: Paginator<*>) : Function0<Unit> {
  public override fun invoke() { receiver.loadMore() }
}
