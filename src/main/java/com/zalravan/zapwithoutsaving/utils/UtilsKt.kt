/*
 * Top-level Kotlin extension helpers for an Android app. They turn nullable strings, JSON and
 * edit-text input into safe defaults, size padding and adaptive banner ads from display metrics,
 * launch WhatsApp, share and clipboard intents, and persist server settings and phone history
 * through Hawk. Most receivers are nullable and yield 0, "" or no action when null, so callers can
 * chain without checks. saveAppData relies on getValidJSONObject and getStringVal. loadAdBanner
 * relies on getAdSize, which relies on displayWidth.
 */
package com.zalravan.zapwithoutsaving.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zalravan.zapwithoutsaving.R
import com.zalravan.zapwithoutsaving.domain.Phone
import com.orhanobut.hawk.Hawk
import com.santalu.maskedittext.MaskEditText
import org.json.JSONException
import org.json.JSONObject
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

const val REQUEST_UPDATE = 1

val BRAZIL = Locale("pt", "BR")

/**
 * Converts dp to pixels, rounding half up by adding 0.5 before truncating: 10 dp at density 1.75
 * gives 17.5 + 0.5 = 18.
 */
fun Activity?.dip(size: Int): Int {
    if (this != null) {
        val r = this.resources
        val px = size * r.displayMetrics.density
        return (px + 0.5f).toInt()
    } else {
        return 0
    }
}

/**
 * getIdentifier returns 0 when the platform has no dimen by that name, so a missing resource and a
 * null activity both give 0 px.
 */
fun Activity?.nativeElementHeight(elementName: String): Int {
    if (this != null) {
        val resourceId = this.resources.getIdentifier(elementName, "dimen", "android")
        if (resourceId > 0) {
            return this.resources.getDimensionPixelSize(resourceId)
        }
    }
    return 0
}

/**
 * Runs only on API 23+, and below that the padding is left as it was. Horizontal padding is 16 dp,
 * or 40 dp once the screen is at least 600 dp wide (1200 px at density 2 = 600). Vertical padding
 * reuses it and adds the status and navigation bar heights. A null activity makes every term 0.
 */
fun Activity?.setAuthPadding(viewContent: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val padding = 16
        var horizontalPadding = dip(padding)
        if (this != null) {
            val density = resources.displayMetrics.density
            val dpWidth = this.displayWidth() / density
            if (dpWidth.toInt() >= 600) {
                horizontalPadding = dip(padding + 24)
            }
        }
        val vertical = horizontalPadding
        viewContent.setPadding(
            horizontalPadding,
            vertical + nativeElementHeight("status_bar_height"),
            horizontalPadding,
            vertical + nativeElementHeight("navigation_bar_height")
        )
    }
}

fun String?.getStringValid(): String {
    // The literal texts "null" and "[null]" are treated like a missing value.
    if (this != null && this.isNotEmpty() && this != "null" && this != "[null]") {
        return this
    }
    return ""
}

fun String?.isValidUrl(): Boolean {
    return this != null && this.isNotEmpty() && URLUtil.isValidUrl(this)
}

/**
 * Every non-digit is stripped before parsing, so "R$ 1.250" gives 1250 and "-5" gives 5. Digit
 * runs beyond the Int range make toInt throw NumberFormatException.
 */
fun String?.stringToInt(): Int {
    if (this != null && this != "null") {
        val digits = this.replace(Regex("[^\\d]"), "")
        if (digits.isNotEmpty()) {
            return digits.toInt()
        }
    }
    return 0
}

/**
 * Same stripping as stringToInt but keeps the digits as text, so "+55 (11)" gives "5511" and
 * leading zeros survive.
 */
fun String?.getNumbers(): String {
    if (this != null && this != "null") {
        val digits = this.replace(Regex("[^\\d]"), "")
        if (digits.isNotEmpty()) {
            return digits
        }
    }
    return ""
}

// Relative upload paths are resolved against the API host.
fun String?.getApiImage(): String {
    // removeSuffix keeps a single slash, so "/uploads/a.png" becomes host + "/uploads/a.png". If
    // the joined URL fails isValidUrl, the input is returned unchanged.
    if (this != null) {
        if (!this.contains("http") && this.contains("/uploads/")) {
            val url = "https://studio.example/".removeSuffix("/") + this
            if (url.isValidUrl()) {
                return url
            }
        }
        return this
    }
    return ""
}

/**
 * The receiver is only checked for null. Only host-relative upload paths get the thumb endpoint,
 * and anything else, including a null img, falls through to getApiImage.
 */
fun Context?.getThumbUrl(img: String?, w: Int = 220, h: Int = 0, q: Int = 85): String {
    if (this != null && img != null) {
        if (!img.contains("http") && img.contains("/uploads/")) {
            return "https://studio.example/thumb?src=$img&w=$w&h=$h&q=$q"
        }
    }
    return img.getApiImage()
}

/**
 * Draws an opaque circle, then paints the source with SRC_IN, so pixels survive only inside the
 * circle and the rest stays transparent. A 200x100 bitmap gets radius 50 centred at (100, 50). If
 * createBitmap throws, null is returned.
 */
fun Bitmap?.getCircleCroppedBitmap(): Bitmap? {
    var output: Bitmap? = null
    if (this != null) {
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output!!)
            val paint = Paint()
            val rect = Rect(0, 0, width, height)
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = 0xff424242.toInt()
            // Circle diameter is the smaller side of the bitmap.
            if (width < height) {
                canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (width / 2).toFloat(), paint)
            } else {
                canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (height / 2).toFloat(), paint)
            }
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(this, rect, rect, paint)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return output
}

/**
 * Each call creates a new AdView and appends it to the container. Without an explicit adSize, an
 * adaptive size is computed from the container.
 */
fun Activity?.loadAdBanner(adViewContainer: LinearLayout?, adUnitId: String, adSize: AdSize? = null) {
    appLog("loadAdBanner", "this: $this")
    appLog("loadAdBanner", "adViewContainer: $adViewContainer")
    appLog("loadAdBanner", "adUnitId: $adUnitId")

    if (this != null && adViewContainer != null) {
        val adView = AdView(this)
        adViewContainer.addView(adView)

        adView.adUnitId = adUnitId

        // Calculate and set the adaptive ad size for the adView.
        adView.setAdSize(adSize ?: getAdSize(adViewContainer))
        appLog("loadAdBanner", "adSize: $adSize")

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Load the ad banner.
        adView.loadAd(adRequest)
    }
}

/**
 * A container 0 px wide before layout falls back to the screen width. For example, 1080 px at
 * density 2.625 gives 411 dp for the adaptive banner.
 */
fun Activity.getAdSize(adViewContainer: LinearLayout): AdSize {
    // Determine the screen width (less decorations) to use for the ad width.
    // If the ad hasn't been laid out, default to the full screen width.
    var adWidthPixels = adViewContainer.width.toFloat()
    if (adWidthPixels == 0f) {
        adWidthPixels = displayWidth().toFloat()
    }
    val density = resources.displayMetrics.density
    val adWidth = (adWidthPixels / density).toInt()

    // Get adaptive banner with width and height (in dpi)
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
}

fun Activity?.displayWidth(): Int {
    if (this != null) {
        val displayMetrics = resources.displayMetrics
        return displayMetrics.widthPixels
    } else {
        return 0
    }
}

/**
 * A failed request stores nothing. On "success", every key is overwritten, and fields absent from
 * the response are stored as "".
 */
fun saveAppData(result: Result<String, FuelError>) {
    val (data, error) = result
    if (error == null) {
        val apiObj = data.getValidJSONObject()
        appLog("API", "apiObj: $apiObj")
        appLog("API", "API_AD_MOB_MAIN_ID: " + apiObj.getStringVal("admob_ad_main_id"))
        appLog("API", "API_ADMOB_OPEN_APP_ID: " + apiObj.getStringVal("admob_open_app_id"))
        if (apiObj.getBooleanVal("success")) {
            Hawk.put("PrefStoreLink", apiObj.getStringVal("store_link"))
            Hawk.put("PrefAppName", apiObj.getStringVal("app_name"))
            Hawk.put("PrefAdMobId", apiObj.getStringVal("admob_id"))
            Hawk.put("PrefAdMobAdMainId", apiObj.getStringVal("admob_ad_main_id"))
            Hawk.put("PrefAdMobInterstitialId", apiObj.getStringVal("admob_interstitial_id"))
            Hawk.put("PrefAdMobOpenAppId", apiObj.getStringVal("admob_open_app_id"))
        }
    }
}

// Null, empty or anything but a JSON object gives an empty object.
fun String?.getValidJSONObject(): JSONObject {
    // JSONObject(String) throws JSONException for a malformed document or an array, which the
    // catch turns into an empty object.
    return try {
        JSONObject(this ?: "")
    } catch (e: JSONException) {
        JSONObject()
    }
}

// A missing key or a JSON null gives "".
fun JSONObject.getStringVal(key: String): String {
    return if (isNull(key)) "" else optString(key)
}

/**
 * org.json optBoolean returns false for a missing or non-boolean value, and also accepts the
 * string "true" in any case.
 */
fun JSONObject.getBooleanVal(key: String): Boolean {
    return optBoolean(key)
}

/**
 * Uses the mask's raw text and keeps only its digits, so an empty or null field gives "".
 */
fun MaskEditText?.getString(): String {
    if (this != null && this.rawText != null) {
        val s = rawText.toString()
        if (s != "null") {
            return s.getNumbers()
        }
    }
    return ""
}

/**
 * Returns the text as typed, unlike the MaskEditText variant, which strips non-digits.
 */
fun AppCompatEditText?.getString(): String {
    if (this != null && this.text != null) {
        val s = text.toString()
        if (s != "null") {
            return s
        }
    }
    return ""
}

/**
 * An Intent carrying only a package name resolves when that package exposes any matching activity,
 * and the result is false otherwise.
 */
fun String.isInstalled(activity: Activity): Boolean {
    val intent = Intent().setPackage(this)
    return intent.resolveActivity(activity.packageManager) != null
}

fun Activity?.openWhatsApp(cellphone: String, message: String = "") {
    if (this != null) {
        // Numbers without a country code (no leading '+') get "+55" prefixed, so "11987654321"
        // becomes "+5511987654321".
        val ddd = if (!cellphone.startsWith("+")) "+55$cellphone" else cellphone
        val params = "send?phone=$ddd&text=$message"
        // Prefers the app's own URI scheme when it is installed, and otherwise opens the web
        // endpoint with the same query.
        val uri = if ("com.whatsapp".isInstalled(this)) {
            "whatsapp://$params"
        } else {
            "https://api.whatsapp.com/$params"
        }

        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))

    }
}

/**
 * Takes string resource ids, and a subject id of 0 means no subject, sent as "".
 */
fun Activity?.share(text: Int, subject: Int = 0) {
    if (this != null) {
        val textStr = getString(text)
        val subjectStr = if (subject != 0) getString(subject) else ""
        this.share(textStr, subjectStr)
    }
}

fun Activity?.share(text: String, subject: String = "") {
    if (this != null) {
        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, subject)
                // trimIndent removes the common indentation and blank first and last lines, so
                // multi-line raw strings share cleanly.
                putExtra(Intent.EXTRA_TEXT, text.trimIndent())
            }
            startActivity(Intent.createChooser(intent, getString(R.string.choose_one)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun View.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // This toggles rather than shows, so calling it while the keyboard is already visible hides
    // it.
    imm.toggleSoftInputFromWindow(applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
}

/**
 * Formats a millisecond timestamp with the default locale and time zone, then appends a
 * zero-padded 24-hour time, so 9:05 becomes " (09:05)".
 */
fun Long.formatDate(): String {
    val formatDate = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val hour = calendar[Calendar.HOUR_OF_DAY].toString().padStart(2, '0')
    val minute = calendar[Calendar.MINUTE].toString().padStart(2, '0')
    return formatDate.format(calendar.time) + " ($hour:$minute)"
}

fun getPhonesList(): ArrayList<Phone> {
    // A missing key yields a fresh empty list, which is not written back to Hawk.
    return Hawk.get<ArrayList<Phone>>("PrefHistoryList", null) ?: ArrayList()
}

/**
 * The label resource becomes the clip description label, and the text replaces the current primary
 * clip.
 */
fun Activity.copy(label: Int, text: String) {
    val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(getString(label), text)
    clipboard.setPrimaryClip(clip)
}

// Logging is disabled.
fun appLog(tag: String, msg: String) {
}

// Logging is disabled.
fun printFuelLog(request: Request, response: Response, result: Result<String, FuelError>) {
}

const val NOTIFICATION_DEFAULT_ID = 1000
/**
 * Play Store listing for this app's package id.
 */
fun storeAppLink() = "https://play.google.com/store/apps/details?id=com.zalravan.zapwithoutsaving"

// WhatsApp
const val PARAM_TYPE = "ParamType"
