package app.taltavan.common.utils

object Constants {
    /**
     * How a login code is sent; the name travels as the "medium" extra.
     */
    enum class SMS_TYPE {
        SMS, WHATSAPP
    }
}
