package com.zalravan.zapwithoutsaving.domain

/**
 * A number used on the main screen: dialable ("+12015550123"), as shown ("+1 (201) 555-0123"),
 * the picker's country name code and the time in millis.
 */
data class Phone(
    val number: String,
    val formattedNumber: String,
    val countryNameCode: String,
    val time: Long
)
