// Stand-in for the country code picker library, which no registry here serves: only the members
// the app calls. Regions and their calling codes come from libphonenumber-android.
package com.rilixtech.widget.countrycodepicker

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

class Country(val iso: String)

/**
 * Shows the selected calling code with its plus; a tap offers every region in a list dialog.
 */
class CountryCodePicker(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun interface OnCountryChangeListener {
        fun onCountrySelected(selectedCountry: Country)
    }

    private val phoneUtil = PhoneNumberUtil.createInstance(context)
    private var onCountryChangeListener: OnCountryChangeListener? = null
    private var phoneNumberTextView: TextView? = null

    var selectedCountryNameCode = "US"
        private set

    val selectedCountryCodeWithPlus: String
        get() = "+${phoneUtil.getCountryCodeForRegion(selectedCountryNameCode)}"

    init {
        text = selectedCountryCodeWithPlus
        setOnClickListener {
            val regions = phoneUtil.supportedRegions.sorted()
            val items = regions.map { "$it +${phoneUtil.getCountryCodeForRegion(it)}" }
            AlertDialog.Builder(context)
                .setItems(items.toTypedArray()) { _, which -> setCountryForNameCode(regions[which]) }
                .show()
        }
    }

    /**
     * Only stored here and never read; the library also formats the registered view's number for
     * the chosen country.
     */
    fun registerPhoneNumberTextView(textView: TextView) {
        phoneNumberTextView = textView
    }

    fun setCountryForNameCode(nameCode: String) {
        selectedCountryNameCode = nameCode.uppercase(Locale.ROOT)
        text = selectedCountryCodeWithPlus
        onCountryChangeListener?.onCountrySelected(Country(selectedCountryNameCode))
    }

    fun setOnCountryChangeListener(listener: OnCountryChangeListener) {
        onCountryChangeListener = listener
    }
}
