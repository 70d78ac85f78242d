package app.taltavan.ui.home

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import app.taltavan.common.utils.sharedpref.SharedPref

/**
 * A screen with a view binding: inflateLayout builds it, onCreate shows it. Each start also reads
 * the stored role and IS_LIVE for isUser and isNotLive().
 */
abstract class BaseActivity<B : ViewBinding> : AppCompatActivity() {
    lateinit var binding: B

    abstract fun inflateLayout(layoutInflater: LayoutInflater): B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isUser = SharedPref.getString(this, "USER_ROLE") == "USER"
        notLive = SharedPref.getBoolean(this, "IS_LIVE")
        binding = inflateLayout(layoutInflater)
        setContentView(binding.root)
    }

    fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
        val params = activity.window.attributes
        params.flags = if (on) params.flags or bits else params.flags and bits.inv()
        activity.window.attributes = params
    }

    companion object {
        var isUser = false
            private set
        private var notLive = false

        fun isNotLive() = notLive
    }
}
