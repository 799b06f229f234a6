/*
 * Shows a frameless rating prompt. onCreate applies the no-frame style, and onCreateView builds
 * the title from a string resource plus one emoji. It wires "yes" to a global navigation action
 * and "cancel" to dismiss().
 */
package com.quadalor.dogtranslator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController

import com.quadalor.dogtranslator.databinding.DialogRateBinding

class RateDialog : DialogFragment() {

    private var _binding: DialogRateBinding? = null
    /**
     * Non-null view of _binding; it throws if read before onCreateView assigns it.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DialogRateBinding.inflate(inflater, container, false)

        binding.title.text = resources.getString(R.string.rate_dialog_title) + getEmojiByUnicode(0x2728)

        binding.yes.setOnClickListener {
            findNavController().navigate(R.id.action_global_rate2Dialog)
        }
        binding.cancel.setOnClickListener () {
            dismiss()
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
    }

    fun getEmojiByUnicode(unicode: Int): String {
        // Character.toChars gives one char, or a surrogate pair above 0xFFFF, so the String holds
        // one code point.
        return String(Character.toChars(unicode))
    }
}
