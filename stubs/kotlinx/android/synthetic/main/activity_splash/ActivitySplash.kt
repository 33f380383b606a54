// Stand-in for the synthetic views that kotlin-android-extensions made for activity_splash.xml (no
// served compiler plugin makes them here): each looks up the view with the id of its name.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.ProgressBar
import com.zalravan.zapwithoutsaving.R

val Activity.progress: ProgressBar get() = findViewById(R.id.progress)
