/*
 * Reads the stored phones once, in onCreate, and shows each one as its formatted number above its
 * formatted time. The same reversed list backs both the rows and the tap handler, so a row's
 * position picks its phone.
 */
package com.zalravan.zapwithoutsaving.ui.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.zalravan.zapwithoutsaving.R
import com.zalravan.zapwithoutsaving.utils.formatDate
import com.zalravan.zapwithoutsaving.utils.getPhonesList
import com.zalravan.zapwithoutsaving.utils.openWhatsApp

/**
 * The numbers used before, newest first. Tapping one opens its conversation again.
 */
class HistoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        // The stored list runs oldest first, so after reversing, index 0 is the last phone stored.
        val phones = getPhonesList().reversed()
        val list = findViewById<ListView>(R.id.list_history)
        // When there are no phones, this view is shown instead of the list.
        list.emptyView = findViewById(R.id.text_empty_history)
        list.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            phones.map { "${it.formattedNumber}\n${it.time.formatDate()}" }
        )
        list.setOnItemClickListener { _, _, position, _ ->
            openWhatsApp(phones[position].number)
        }
    }
}
