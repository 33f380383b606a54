/*
 * Checks the utils helpers. JSON parsing turns null, empty, non-object or broken input into an
 * empty object, and reads missing or null fields as an empty string or false. saveAppData stores
 * nothing unless the call succeeded with success true. openWhatsApp sends the bare number
 * 11987654321 as +5511987654321.
 */
package com.zalravan.zapwithoutsaving

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.orhanobut.hawk.Hawk
import com.zalravan.zapwithoutsaving.ui.activity.MainActivity
import com.zalravan.zapwithoutsaving.utils.getBooleanVal
import com.zalravan.zapwithoutsaving.utils.getStringVal
import com.zalravan.zapwithoutsaving.utils.getValidJSONObject
import com.zalravan.zapwithoutsaving.utils.openWhatsApp
import com.zalravan.zapwithoutsaving.utils.saveAppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.IOException

class UtilsTest : AppTest() {

    @Test
    fun jsonHelpersTakeMissingOrBrokenDataAsEmpty() {
        // "[1]" is valid JSON but an array, so it must also give an empty object.
        for (data in listOf(null, "", "[1]", "not json")) {
            assertEquals(0, data.getValidJSONObject().length())
        }
        val obj = """{"name": null, "flag": true}""".getValidJSONObject()
        // A JSON null must read as an empty string, not as the text null.
        assertEquals("", obj.getStringVal("name"))
        assertEquals("", obj.getStringVal("missing"))
        assertTrue(obj.getBooleanVal("flag"))
        assertFalse(obj.getBooleanVal("missing"))
    }

    @Test
    fun aFailedOrUnsuccessfulIdentifyStoresNothing() {
        // The reply carries an id but says success false, so it must not be stored.
        saveAppData(Result.success("""{"success": false, "admob_ad_main_id": "id"}"""))
        // A network failure must not store anything either.
        saveAppData(Result.error(FuelError.wrap(IOException("offline"))))
        assertFalse(Hawk.contains("PrefAdMobAdMainId"))
    }

    @Test
    fun aNumberWithoutCountryCodeIsTakenAsBrazilian() {
        val main = launch(MainActivity::class.java)
        main.openWhatsApp("11987654321")
        assertEquals("https://api.whatsapp.com/send?phone=+5511987654321&text=", shadowOf(main).nextStartedActivity.dataString)
    }
}
