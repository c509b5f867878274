package net.zenmelor.social

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import org.junit.Test

/**
 * The README's start command: MainActivity under Robolectric, with SocialApp, against the
 * stand-in server, printing what the first screen shows. Run with `-Dtest=StartApp`.
 */
class StartApp : AppTest() {
    @Test fun start() {
        println("Stand-in social server at ${System.getProperty("social.baseUrl")}")
        println("Tokens to paste: $WRITER (may write), $READER (may only read)")
        launch()
        rule.awaitTag("try_demo")
        println("The screen shows:")
        texts(rule.onRoot().fetchSemanticsNode()).forEach { println("  $it") }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
