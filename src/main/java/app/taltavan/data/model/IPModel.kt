package app.taltavan.data.model

/**
 * The caller's IP details as the server sees them. Stored as JSON under IP_DETAILS.
 */
data class IPModel(
    val countryCode: String
)
