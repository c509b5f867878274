/*
 * Activity that sets its Compose content to SocialRoot, themed with SocialAccent as the primary
 * color and drawn edge to edge.
 */
package net.zenmelor.social

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Single-Activity host for the social client.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the window lays out behind the system bars.
        enableEdgeToEdge()
        setContent { MaterialTheme(colorScheme = lightColorScheme(primary = SocialAccent)) { SocialRoot() } }
    }
}

/** App accent color. */
val SocialAccent = Color(0xFF6F42C1)
