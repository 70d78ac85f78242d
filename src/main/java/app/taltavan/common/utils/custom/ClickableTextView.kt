/*
 * A TextView that sets LinkMovementMethod when it is created, so the link spans in its text
 * respond to taps.
 */
package app.taltavan.common.utils.custom

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose links can be tapped.
 */
class ClickableTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        movementMethod = LinkMovementMethod.getInstance()
    }
}
