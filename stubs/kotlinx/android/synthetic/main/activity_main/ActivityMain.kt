// Stand-in for the synthetic views that kotlin-android-extensions made for activity_main.xml (no
// served compiler plugin makes them here): each looks up the view with the id of its name.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.santalu.maskedittext.MaskEditText
import com.zalravan.zapwithoutsaving.R

val Activity.country_code: CountryCodePicker get() = findViewById(R.id.country_code)
val Activity.edit_phone: MaskEditText get() = findViewById(R.id.edit_phone)
val Activity.button_open_conversation: Button get() = findViewById(R.id.button_open_conversation)
val Activity.button_share_link: Button get() = findViewById(R.id.button_share_link)
val Activity.button_copy_link: Button get() = findViewById(R.id.button_copy_link)
val Activity.layout_banner: LinearLayout get() = findViewById(R.id.layout_banner)
