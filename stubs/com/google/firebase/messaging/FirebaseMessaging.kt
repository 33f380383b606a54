// Stand-in for Firebase Cloud Messaging, the push service: one token made per process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Complete at once here; the real task completes later.
     */
    val token: Task<String>
        get() = Tasks.forResult(processToken)

    companion object {
        private val processToken = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
