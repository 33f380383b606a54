/*
 * Drives MainActivity and HistoryActivity through their views and menu items. It checks the
 * intents they start, the Hawk keys and phone history they write, the clipboard, and the identify
 * tokens the server records. Country and number are set directly on the picker and the mask field.
 * Started intents are read off the Robolectric shadow, and each nextStarted call takes one of them
 * off that record.
 */
package com.zalravan.zapwithoutsaving

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import com.google.android.gms.ads.AdView
import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.hawk.Hawk
import com.zalravan.zapwithoutsaving.domain.Phone
import com.zalravan.zapwithoutsaving.ui.activity.HistoryActivity
import com.zalravan.zapwithoutsaving.ui.activity.MainActivity
import com.zalravan.zapwithoutsaving.utils.formatDate
import com.zalravan.zapwithoutsaving.utils.getPhonesList
import com.zalravan.zapwithoutsaving.utils.storeAppLink
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    /**
     * Returns null when nothing further was started, which is how the tests assert that a tap did
     * nothing.
     */
    private fun MainActivity.nextStarted() = shadowOf(this).nextStartedActivity
    /**
     * A share is a chooser, so the text sits on the intent wrapped inside it under EXTRA_INTENT.
     */
    private fun Intent.shared() = getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

    // The main screen with a US number typed in.
    private fun mainWithUsNumber() = launch(MainActivity::class.java).apply {
        // Under the US mask these digits give rawText 2015550123, which the app sends as
        // +12015550123.
        country_code.setCountryForNameCode("US")
        edit_phone.setText("2015550123")
    }

    @Test
    fun countryIsRestoredAndItsChangeRebuildsTheMaskKeepingTheDigits() {
        // The country is stored before launch, so onCreate restores BR and the picker shows +55.
        Hawk.put("PrefSelectedCountry", "BR")
        val main = launch(MainActivity::class.java)
        assertEquals("+55", main.country_code.text.toString())
        main.edit_phone.setText("2015550123")

        // Switching the country must store US and re-mask the same ten digits as (201) 555-0123,
        // while rawText still yields the bare digits.
        main.country_code.setCountryForNameCode("US")
        assertEquals("US", Hawk.get<String>("PrefSelectedCountry"))
        assertEquals("(201) 555-0123", main.edit_phone.text.toString())
        assertEquals("2015550123", main.edit_phone.rawText)
    }

    @Test
    fun openConversationAsksForANumberThenOpensWhatsApp() {
        val main = launch(MainActivity::class.java)
        main.button_open_conversation.performClick()
        // With an empty field, the app shows a toast, moves focus to the field and starts nothing.
        assertEquals(main.getString(R.string.enter_phone_number), ShadowToast.getTextOfLatestToast())
        assertTrue(main.edit_phone.hasFocus())
        assertNull(main.nextStarted())

        main.country_code.setCountryForNameCode("US")
        main.edit_phone.setText("2015550123")
        // The keyboard's Done action on the field does what the open button does.
        main.edit_phone.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // No WhatsApp app is resolvable yet, so the web link is expected, with an empty text
        // parameter.
        assertEquals("https://api.whatsapp.com/send?phone=+12015550123&text=", main.nextStarted().dataString)

        val whatsApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.whatsapp"; name = "Home" } }
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent().setPackage("com.whatsapp"), whatsApp)
        main.button_open_conversation.performClick()
        assertEquals("whatsapp://send?phone=+12015550123&text=", main.nextStarted().dataString)
    }

    @Test
    fun shareLinkOffersTheWaMeLink() {
        val main = mainWithUsNumber()
        main.button_share_link.performClick()
        // The shared link is wa.me followed by the full number, plus sign included.
        assertEquals("https://wa.me/+12015550123", main.nextStarted().shared())
    }

    @Test
    fun copyLinkPutsItOnTheClipboard() {
        val main = mainWithUsNumber()
        main.button_copy_link.performClick()
        // The clip is read from the system clipboard service, not from the app.
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("WhatsApp link", clip.description.label)
        assertEquals("https://wa.me/+12015550123", clip.getItemAt(0).text)
    }

    @Test
    fun everyTapIsKeptInHistory() {
        val main = mainWithUsNumber()
        main.button_copy_link.performClick()
        main.button_copy_link.performClick()
        val phones = getPhonesList()
        // Two taps on the same number give two entries, so history keeps duplicates.
        assertEquals(2, phones.size)
        // The time is copied from the stored entry, because it is the clock at the moment of the
        // tap.
        assertEquals(Phone("+12015550123", "+1 (201) 555-0123", "US", phones[0].time), phones[0])
    }

    @Test
    fun historyListsTheNumbersNewestFirstAndReopensThem() {
        val empty = launch(HistoryActivity::class.java)
        // The empty view is wired in even when nothing has been stored.
        assertEquals(empty.findViewById(R.id.text_empty_history), empty.findViewById<ListView>(R.id.list_history).emptyView)

        val main = mainWithUsNumber()
        main.button_copy_link.performClick()
        main.country_code.setCountryForNameCode("BR")
        main.edit_phone.setText("11987654321")
        main.button_copy_link.performClick()
        // The history menu item starts HistoryActivity, and that activity is built from the very
        // intent main started.
        main.onOptionsItemSelected(RoboMenuItem(R.id.item_history))
        val history = Robolectric.buildActivity(HistoryActivity::class.java, main.nextStarted()).setup().get()

        val list = history.findViewById<ListView>(R.id.list_history)
        // getPhonesList is oldest first, so index 1 is the BR number, and it must be row 0 on
        // screen.
        val newest = getPhonesList()[1]
        assertEquals("+55 (11) 98765-4321\n${newest.time.formatDate()}", list.adapter.getItem(0))
        // Row 1 is the US number. No WhatsApp app is registered in this test, so the tap opens the
        // web link.
        shadowOf(list).performItemClick(1)
        assertEquals("https://api.whatsapp.com/send?phone=+12015550123&text=", shadowOf(history).nextStartedActivity.dataString)
    }

    @Test
    fun shareAppOffersTheStoreLink() {
        val main = launch(MainActivity::class.java)
        main.onOptionsItemSelected(RoboMenuItem(R.id.item_share_app))
        // The shared text is the share_app_text string filled in with the store link.
        assertEquals(main.getString(R.string.share_app_text, storeAppLink()), main.nextStarted().shared())
    }

    @Test
    fun aNewTokenIsStoredAndIdentifyStoresTheAppSettings() {
        // A token that differs from the one FirebaseMessaging will give.
        Hawk.put("PrefFcmToken", "old")
        launch(MainActivity::class.java)
        // Two responses are expected. The server tokens show identify sent first with the stored
        // token and again with the new one. After that the new token and the settings from the
        // reply are in Hawk.
        awaitResponses(2)
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(listOf("old", token), server.tokens)
        assertEquals(token, Hawk.get<String>("PrefFcmToken"))
        assertEquals("ca-app-pub-0000000000000000/1111111111", Hawk.get<String>("PrefAdMobAdMainId"))
        assertEquals("Zap Without Saving", Hawk.get<String>("PrefAppName"))

        // The same token again: identify runs once, from onCreate.
        launch(MainActivity::class.java)
        // The stored token now matches the current one, so only one request goes out.
        awaitResponses(1)
        assertEquals(listOf("old", token, token), server.tokens)
    }

    @Test
    fun theBannerIsAddedWithTheStoredId() {
        // The id is stored before launch, so onCreate builds the banner from it.
        Hawk.put("PrefAdMobAdMainId", "banner-id")
        // The banner is expected to be the first child of layout_banner.
        val banner = launch(MainActivity::class.java).layout_banner.getChildAt(0) as AdView
        assertEquals("banner-id", banner.adUnitId)
    }
}
