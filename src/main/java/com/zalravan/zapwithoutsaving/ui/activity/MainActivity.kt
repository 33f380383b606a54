/*
 * Lets the user pick a country and type a phone number, then opens a WhatsApp chat with that
 * number, shares a chat link or copies it, and appends each use to a history list kept in Hawk.
 * onCreate runs checkVersion, then checkTokenFcm, then initViews. checkVersion sends the stored
 * FCM token to "/identify" only when a token is stored. checkTokenFcm fetches the current token
 * asynchronously and calls checkVersion again when it differs from the stored one. The chosen
 * country, the history and the ad unit ids all live in Hawk, so they persist across launches.
 */
package com.zalravan.zapwithoutsaving.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.httpGet
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.firebase.messaging.FirebaseMessaging
import com.zalravan.zapwithoutsaving.R
import com.zalravan.zapwithoutsaving.domain.Phone
import com.zalravan.zapwithoutsaving.utils.appLog
import com.zalravan.zapwithoutsaving.utils.copy
import com.zalravan.zapwithoutsaving.utils.getPhonesList
import com.zalravan.zapwithoutsaving.utils.getString
import com.zalravan.zapwithoutsaving.utils.getValidJSONObject
import com.zalravan.zapwithoutsaving.utils.loadAdBanner
import com.zalravan.zapwithoutsaving.utils.openWhatsApp
import com.zalravan.zapwithoutsaving.utils.printFuelLog
import com.zalravan.zapwithoutsaving.utils.saveAppData
import com.zalravan.zapwithoutsaving.utils.share
import com.zalravan.zapwithoutsaving.utils.showKeyboard
import com.zalravan.zapwithoutsaving.utils.storeAppLink
import com.orhanobut.hawk.Hawk
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Locale

class MainActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "MainActivity"
    }

    private var interstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        checkVersion()
        checkTokenFcm()
        initViews()
    }

    private fun initViews() {
        country_code.registerPhoneNumberTextView(edit_phone)
        // Restores the last chosen country, or "US" when none has been saved yet.
        country_code.setCountryForNameCode(Hawk.get("PrefSelectedCountry", "US"))
        country_code.setOnCountryChangeListener{
            Hawk.put("PrefSelectedCountry", country_code.selectedCountryNameCode)

            // Read before the mask changes so the same text can be put back after setMask at the
            // end of this listener.
            val phoneNumber = edit_phone.getString()
            val phoneUtil = PhoneNumberUtil.createInstance(this)

            // The ISO code is uppercased with Locale.ROOT so the lookup does not depend on the
            // device language.
            val exampleNumber = phoneUtil.getExampleNumberForType(
                it.iso.uppercase(Locale.ROOT),
                PhoneNumberUtil.PhoneNumberType.MOBILE
            )

            var phoneMask = phoneUtil.format(
                exampleNumber,
                PhoneNumberUtil.PhoneNumberFormat.NATIONAL
            )

            // Build the input mask by replacing every digit of the example number with '#'
            val exampleNumberString = exampleNumber.toString()
            // Each digit found in the example number is replaced everywhere in the formatted
            // string, so repeated digits fall out on their first pass. For example, a formatted
            // "(201) 555-0123" becomes "(###) ###-####".
            for (element in exampleNumberString.filter { it.isDigit() }) {
                phoneMask = phoneMask.replace(element.toString(), "#")
            }

            edit_phone.setMask(phoneMask)
            // Re-entering the saved text after the mask change lets the new mask format the digits
            // the user had already typed.
            edit_phone.setText(phoneNumber)
        }

        button_open_conversation.setOnClickListener(this)
        button_share_link.setOnClickListener(this)
        button_copy_link.setOnClickListener(this)
        // The keyboard's Done action goes through the same click path as the open-conversation
        // button. Only IME_ACTION_DONE is reported as handled, so other actions keep their default
        // behaviour.
        edit_phone.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                button_open_conversation.performClick()
                handled = true
            }
            handled
        }

        initAdMob()
    }

    private fun initAdMob() {
        // Banner setup, the test-device configuration and the interstitial load all run inside the
        // initialization callback, so none of them starts before the SDK is ready.
        MobileAds.initialize(this) {
            appLog(TAG, "Mobile ads initialized")

            val listTestDevices = listOf("B3EEABB8EE11C2BE770B684D95219ECB")
            // Set before any ad request so the listed device receives test ads.
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder().setTestDeviceIds(listTestDevices).build()
            )

            // Defaults to an empty string when no banner id has been stored.
            val adId = Hawk.get("PrefAdMobAdMainId", "")
            loadAdBanner(layout_banner, adId)

            appLog(TAG, "deviceId: $listTestDevices")
            appLog(TAG, "PREF_ADMOB_MAIN_ID: ${Hawk.get("PrefAdMobAdMainId", "")}")

            loadInterstitialAd()
        }
    }

    private fun checkVersion() {
        val token = Hawk.get("PrefFcmToken", "")
        appLog(TAG, "token: $token")
        // When no token is stored, no request is sent; checkTokenFcm calls this method again once
        // it stores a new token.
        if (token.isNotEmpty()) {
            val params = listOf("token" to token)
            appLog(TAG, "params: $params")

            "/identify"
                .httpGet(params)
                .responseString { request, response, result ->
                    printFuelLog(request, response, result)

                    // The success branch parses the body only for logging and passes the whole
                    // result to saveAppData. The failure branch does nothing.
                    result.fold({ data ->
                        val apiObj = data.getValidJSONObject()
                        appLog(TAG, "apiObj: $apiObj")

                        saveAppData(result)

                        appLog(TAG, "API Identify result: $apiObj")
                    }, {
                    })
                }
        }
    }

    /**
     * All three buttons share this handler. The empty check and the history save run before the
     * branch on the view id, so every press with a number adds a history entry even if the id
     * matches no case. For example, "+55" and a getString value of "11987654321" give ccpNumber
     * "+5511987654321".
     */
    override fun onClick(view: View?) {
        val phone = edit_phone.getString()
        if (phone.isEmpty()) {
            Toast.makeText(this, R.string.enter_phone_number, Toast.LENGTH_SHORT).show()
            edit_phone.requestFocus()
            edit_phone.showKeyboard()
            return
        }

        val ccpNumber = "${country_code.selectedCountryCodeWithPlus}$phone"
        val zapLink = "https://wa.me/$ccpNumber"

        saveOnList(ccpNumber)

        when (view?.id) {
            R.id.button_open_conversation -> {
                openWhatsApp(ccpNumber)
            }
            R.id.button_share_link -> {
                share(zapLink)
            }
            R.id.button_copy_link -> {
                copy(R.string.whats_app_link, zapLink)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Stores two forms of the number: ccpNumber built from getString, and a display form of the
     * code, a space and the field's visible text. It also stores the country code and the current
     * time. The entry is appended without checking for duplicates, and the whole list is written
     * back under "PrefHistoryList".
     */
    private fun saveOnList(ccpNumber: String) {
        val list = getPhonesList()
        val phoneToSave =
            "${country_code.selectedCountryCodeWithPlus} ${edit_phone.text}"
        val phone = Phone(
            ccpNumber,
            phoneToSave,
            country_code.selectedCountryNameCode,
            System.currentTimeMillis()
        )
        list.add(phone)

        Hawk.put("PrefHistoryList", list)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_history -> {
                startActivity(Intent(this, HistoryActivity::class.java))
            }
            R.id.item_share_app -> {
                val shareSubject = getString(R.string.share_app_subject)
                val shareText = getString(R.string.share_app_text, storeAppLink())
                share(shareText, shareSubject)
            }
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun checkTokenFcm() {
        // Captured before the asynchronous token request so the callback can tell whether the
        // token changed.
        val oldToken = Hawk.get("PrefFcmToken", "")

        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) return@OnCompleteListener
            val token = task.result
            try {
                if (token != oldToken) {
                    Hawk.put("PrefFcmToken", token)
                    checkVersion()
                }
            } catch (e1: RuntimeExecutionException) {
                e1.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Nothing is requested when no interstitial id is stored. The callbacks keep the loaded ad in
     * interstitialAd or clear it on failure.
     */
    private fun loadInterstitialAd() {
        val interId = Hawk.get("PrefAdMobInterstitialId", "")
        if (interId.isNotEmpty()) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                interId,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        appLog("InterstitialAd", "onAdFailedToLoad(): ${adError.message}")
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        appLog("InterstitialAd", "Ad was loaded")
                        interstitialAd = ad
                    }
                }
            )
        }
    }
}
