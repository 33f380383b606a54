/*
 * Base for the Robolectric tests. Before each test a new ApiServer is started and Fuel's base path
 * is moved to it, and after the test the server is stopped. Every Fuel callback releases one
 * semaphore permit, so awaitResponses can block for up to ten seconds until that many responses
 * have been handled.
 */
package com.zalravan.zapwithoutsaving

import android.app.Activity
import com.github.kittinunf.fuel.core.FuelManager
import example.studio.ApiServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * The app as its users start it, under Robolectric, with Fuel pointed at the API server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: ApiServer
    private val responses = Semaphore(0)

    @Before
    fun startServer() {
        server = ApiServer()
        FuelManager.instance.basePath = server.url
        // The callback runs on whatever thread hands it over, not on the main looper, and then
        // releases one permit.
        FuelManager.instance.callbackExecutor = Executor { it.run(); responses.release() }
    }

    @After
    fun stopServer() = server.stop()

    // Waits until Fuel has handed this many responses to the app.
    fun awaitResponses(count: Int) = assertTrue(responses.tryAcquire(count, 10, TimeUnit.SECONDS))

    /**
     * setup takes the activity through create, start and resume, and idle then runs whatever those
     * steps posted to the main looper.
     */
    fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { idle() }

    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()
}
