/*
 * Entry screen that gives the install a persisted device id. It then either checks Google Play for
 * an immediate in-app update or goes straight to MainActivity. CustomApplication's flag decides
 * which, and the flag is cleared before the check starts. The update flow is launched with
 * REQUEST_UPDATE. onActivityResult opens the main screen on RESULT_OK and otherwise offers a
 * dialog to retry or exit. onResume restarts an immediate update that was already in progress.
 * openApp finishes this activity, so Back does not return here.
 */
package com.zalravan.zapwithoutsaving.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.zalravan.zapwithoutsaving.R
import com.zalravan.zapwithoutsaving.application.CustomApplication
import com.zalravan.zapwithoutsaving.utils.REQUEST_UPDATE
import com.zalravan.zapwithoutsaving.utils.setAuthPadding
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_splash.*
import kotlin.random.Random

class SplashActivity : AppCompatActivity() {

    private var appUpdateManager: AppUpdateManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val myDeviceId = Hawk.get("DeviceId2", "")
        // Generated only on first launch: a millisecond timestamp followed by a random number from
        // 100000 to 999998, which is always six digits. updateFuelParams is called only in this
        // case.
        if (myDeviceId.isEmpty()) {
            val random = Random.nextInt(100000, 999999)
            Hawk.put("DeviceId2", "${System.currentTimeMillis()}$random")
            (application as CustomApplication).updateFuelParams()
        }

        val layout = findViewById<RelativeLayout>(R.id.rl_main)
        setAuthPadding(layout)

        val app = application as CustomApplication
        if (app.getIsCheckUpdatesNeeded()) {
            app.setCheckUpdatesIsNeeded(false)
            checkAppVersion()
        } else {
            openApp()
        }
    }

    private fun checkAppVersion() {
        // The spinner stays visible through the update flow and is hidden only when the failure
        // dialog appears.
        progress.visibility = View.VISIBLE

        // The manager is also kept in appUpdateManager so onResume and the update flow can reuse
        // it.
        val appUpdateInfoTask = AppUpdateManagerFactory.create(this)
            .also { appUpdateManager = it }
            ?.appUpdateInfo

        appUpdateInfoTask
            ?.addOnFailureListener {
                it.printStackTrace()
                openApp()
            }
            ?.addOnSuccessListener { appUpdateInfo ->
                val isUpdateAvailable =
                    appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                val isAllowedTypeImmediate =
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)

                // Both conditions are needed; if either is false, the app opens without an update.
                if (isUpdateAvailable && isAllowedTypeImmediate) {
                    // REQUEST_UPDATE is matched in onActivityResult.
                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        REQUEST_UPDATE
                    )
                } else {
                    openApp()
                }
            }
    }

    override fun onResume() {
        super.onResume()

        // appUpdateManager is null unless checkAppVersion ran, so this does nothing on launches
        // that skipped the check.
        appUpdateManager?.also {
            it.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        REQUEST_UPDATE
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored here.
        if (requestCode == REQUEST_UPDATE) {
            if (resultCode == RESULT_OK) {
                openApp()
            } else {
                progress.visibility = View.GONE

                AlertDialog.Builder(this)
                    .setTitle(R.string.error_on_update)
                    .setMessage(R.string.error_on_update_message)
                    .setPositiveButton(R.string.try_again) { _, _ ->
                        checkAppVersion()
                    }
                    .setNegativeButton(R.string.exit_app) { _, _ ->
                        finish()
                    }
                    .create()
                    .show()
            }
        }
    }

    /**
     * finish() removes the splash screen from the back stack.
     */
    private fun openApp() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
