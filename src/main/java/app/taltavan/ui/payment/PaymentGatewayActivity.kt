/*
 * Stand-in for the payment gateways' checkout screens (billing is not rebuilt here): each answers
 * unpaid, RESULT_CANCELED, as soon as it opens.
 */
package app.taltavan.ui.payment

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class PaymentGatewayActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}

/** QR payment checkout. */
class QRPaymentActivity : PaymentGatewayActivity()

/** Net banking, wallet and card checkout. */
class CheckoutActivity : PaymentGatewayActivity()

/** Pay by UPI and upload the screenshot. */
class ScreenshotUpiActivity : PaymentGatewayActivity()

/** Checkout in a UPI app. */
class UPICheckoutActivity : PaymentGatewayActivity()
