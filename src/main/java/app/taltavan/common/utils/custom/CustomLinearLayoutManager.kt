package app.taltavan.common.utils.custom

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list that does not run predictive animations, so clearing and refilling the adapter
 * in one pass does not trip over stale item positions.
 */
class CustomLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations() = false
}
