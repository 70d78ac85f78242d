package app.taltavan.ui.home

import androidx.appcompat.app.AppCompatActivity

/**
 * The streamer's home (its screens lie outside this code).
 */
class StreamerHomeActivity : AppCompatActivity()
