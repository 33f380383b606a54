// Stand-in for the mask-edittext library, which no registry here serves: only the members the app
// calls. In a mask each '#' takes one digit; every other character is shown as it stands.
package com.santalu.maskedittext

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class MaskEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var mask: String? = null
    private var isFormatting = false

    // The characters that stand in the mask's '#' places: the typed digits.
    val rawText: String
        get() {
            val mask = mask ?: return text.toString()
            return text.toString().filterIndexed { i, _ -> i < mask.length && mask[i] == '#' }
        }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (!isFormatting) applyMask(s)
            }
        })
    }

    fun setMask(mask: String) {
        this.mask = mask
    }

    private fun applyMask(s: Editable) {
        val mask = mask ?: return
        val masked = StringBuilder()
        var i = 0
        for (m in mask) {
            if (i >= s.length) break
            if (m == '#') {
                while (i < s.length && !s[i].isDigit()) i++
                if (i < s.length) masked.append(s[i++])
            } else {
                masked.append(m)
                // A mask character already in the text is kept once, not added again.
                if (s[i] == m) i++
            }
        }
        if (masked.toString() != s.toString()) {
            isFormatting = true
            s.replace(0, s.length, masked)
            isFormatting = false
            Selection.setSelection(s, s.length)
        }
    }
}
