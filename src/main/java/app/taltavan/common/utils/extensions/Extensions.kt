/*
 * Toast and connectivity helpers, plus number formatters that all go through format with an
 * Indian-English locale and a range of fraction digits.
 */
package app.taltavan.common.utils.extensions

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.text.NumberFormat
import java.util.Locale

private const val RUPEE = "₹"
/**
 * The en-IN locale groups by lakh, so 150000 formats as "1,50,000".
 */
private val INDIA = Locale("en", "IN")

fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun Activity.toast(message: String) = toast(this, message)

/**
 * requireContext throws if the fragment is not attached.
 */
fun Fragment.toast(message: String) = toast(requireContext(), message)

@Suppress("DEPRECATION")
fun isConnected(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network, activeNetworkInfo is null and the result is false.
    return manager.activeNetworkInfo?.isConnected == true
}

/**
 * A new formatter is made on each call, so no formatter state is shared between calls. For
 * example, 1234.5 with 2 to 2 digits and the symbol gives "₹1,234.50".
 */
private fun format(value: Number, minDigits: Int, maxDigits: Int, withSymbol: Boolean): String {
    val format = NumberFormat.getNumberInstance(INDIA)
    format.minimumFractionDigits = minDigits
    format.maximumFractionDigits = maxDigits
    return (if (withSymbol) RUPEE else "") + format.format(value)
}

/** 1500 -> "1,500", or "₹1,500" with the symbol. */
fun Int.formatByNumberRupee(withSymbol: Boolean = false) = format(this, 0, 0, withSymbol)

/** 499.0 -> "499", 499.5 -> "499.5": at most two decimals. */
fun Double.formatByNumberDecimalRupee(withSymbol: Boolean = false) = format(this, 0, 2, withSymbol)

/** 10.0 -> "₹10.00" with the symbol: always two decimals. */
fun Double.formatByNumber2DecimalRupee(withSymbol: Boolean) = format(this, 2, 2, withSymbol)

/** 12.50 -> "12.5", 12.0 -> "12". */
fun Double.formatByNumberDecimalAndRemoveTrailingZeros() = format(this, 0, 2, false)

/** 5.9 -> "5.90". */
fun Double.formatByNumber2Decimal() = format(this, 2, 2, false)

/** "VISA" -> "Visa". */
fun String.capitalizeFirstLetter() = lowercase().replaceFirstChar { it.uppercase() }
