/*
 * Draws a post in two forms that share one layout: a list card that is clickable as a whole and
 * clips the body to 8 lines, and a full body for the post screen with no line limit. Both go
 * through PostContent, which lays out the avatar, a name line with relative time, a visibility
 * label, the body and a reaction bar. Author taps, reactions and the write flag are passed
 * straight down. ReactionBar keeps only its menu's open state locally; the current reaction and
 * the counts are read from the post, so a new reaction shows only once the caller supplies an
 * updated post.
 */
package net.zenmelor.social.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Comment
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.AddReaction
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.zenmelor.core.social.Post
import net.zenmelor.core.ui.InitialsAvatar
import net.zenmelor.social.data.LIKE
import net.zenmelor.social.data.REACTION_TYPES

/** A post as a list row: tapping it opens the post, tapping the author opens the profile. */
@Composable
fun PostCard(
    post: Post,
    canWrite: Boolean,
    onClick: () -> Unit,
    onAuthorClick: () -> Unit,
    onReact: (String) -> Unit,
) {
    // The post id in the test tag makes each card addressable in UI tests.
    Column(Modifier.fillMaxWidth().testTag("post_${post.id}")) {
        // clickable comes before padding, so the padding area is tappable too. The avatar and name
        // carry their own clickable, so a tap on them goes to onAuthor and not to onClick.
        PostContent(post, canWrite, onAuthorClick, onReact, Modifier.clickable(onClick = onClick).padding(16.dp), maxLines = 8)
        HorizontalDivider()
    }
}

/** The whole post, as the post screen shows it. */
@Composable
fun PostBody(
    post: Post,
    canWrite: Boolean,
    onOpenAuthor: () -> Unit,
    onReact: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Int.MAX_VALUE acts as no line limit, so the post screen shows the whole body.
    PostContent(post, canWrite, onOpenAuthor, onReact, modifier, maxLines = Int.MAX_VALUE)
}

/**
 * Holds the layout shared by PostCard and PostBody; only the modifier and maxLines differ between
 * the two.
 */
@Composable
private fun PostContent(
    post: Post,
    canWrite: Boolean,
    onAuthor: () -> Unit,
    onReact: (String) -> Unit,
    modifier: Modifier,
    maxLines: Int,
) {
    // The caller's modifier is applied first, so its clickable and padding wrap the full-width
    // row.
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // The avatar and the name line both call onAuthor, giving two tap targets for the same
        // profile.
        InitialsAvatar(post.author.name, post.author.avatar, Modifier.clickable(onClick = onAuthor))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            NameLine(
                post.author.name,
                post.author.handle,
                post.author.verified,
                Modifier.clickable(onClick = onAuthor),
                trailing = TimeText.relative(post.createdAt),
            )
            // Any value other than "public" shows a label: "followers" reads "Followers only", and
            // every other value, including one this code does not know, reads "Only me".
            if (post.visibility != "public") {
                Text(
                    if (post.visibility == "followers") "Followers only" else "Only me",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A body longer than maxLines ends in an ellipsis; on the card this happens past 8
            // lines.
            Text(post.body, style = MaterialTheme.typography.bodyLarge, maxLines = maxLines, overflow = TextOverflow.Ellipsis)
            ReactionBar(post, canWrite, onReact)
        }
    }
}

/** Like (tap again to clear), the other reactions in a menu, and the reaction and comment counts. */
@Composable
private fun ReactionBar(post: Post, canWrite: Boolean, onReact: (String) -> Unit) {
    // The open state is per composition and not saveable, so the menu starts closed again after
    // the activity is recreated.
    var menu by remember { mutableStateOf(false) }
    // A null value means the user has not reacted to this post.
    val mine = post.myReaction
    Row(verticalAlignment = Alignment.CenterVertically) {
        // This button always sends LIKE, even when another reaction is set. It is enabled only
        // when canWrite is true.
        TextButton(onClick = { onReact(LIKE) }, enabled = canWrite, modifier = Modifier.testTag("react_${post.id}")) {
            // The icon is filled whenever any reaction is set, not only a like.
            Icon(if (mine != null) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp, contentDescription = null, Modifier.size(18.dp))
            // The label shows the user's own reaction with a capital first letter, or "Like" if
            // there is none, then the total. For example, a reaction "wow" with 3 reactions reads
            // "Wow · 3", and a null count shows 0.
            Text(
                (mine?.replaceFirstChar { it.uppercase() } ?: "Like") + " · ${post.counts.reactions ?: 0}",
                Modifier.padding(start = 6.dp).testTag("reactions_${post.id}"),
            )
        }
        // The Box anchors the dropdown to the icon button.
        Box {
            // The menu button follows canWrite too, so a user who cannot write can open neither
            // reaction path.
            IconButton(onClick = { menu = true }, enabled = canWrite, modifier = Modifier.testTag("react_more_${post.id}")) {
                Icon(Icons.Outlined.AddReaction, contentDescription = "More reactions")
            }
            // Dismissing the menu only closes it; no reaction is sent.
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                // Each type gets one item, and the user's current reaction is marked with a check.
                // Choosing an item closes the menu before onReact is called.
                REACTION_TYPES.forEach { type ->
                    DropdownMenuItem(
                        text = { Text(type.replaceFirstChar { it.uppercase() } + if (type == mine) " ✓" else "") },
                        onClick = { menu = false; onReact(type) },
                        modifier = Modifier.testTag("reaction_$type"),
                    )
                }
            }
        }
        // The comment count follows the reactions; a null count shows as 0.
        Icon(Icons.AutoMirrored.Outlined.Comment, contentDescription = "Comments", Modifier.padding(start = 8.dp).size(18.dp))
        Text(
            "${post.counts.comments ?: 0}",
            Modifier.padding(start = 6.dp).testTag("comments_${post.id}"),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
