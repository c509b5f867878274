// Stand-in for the social API server (see StubServer).
package net.zenmelor.stubs

import kotlinx.serialization.json.JsonElement

class SocialStub : StubApi {
    override fun handle(req: StubRequest): JsonElement = throw StubError(404, "No such endpoint.")
}
