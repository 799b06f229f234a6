/*
 * Second rate prompt: a frameless dialog whose yes button opens the app's store page and then
 * closes, while cancel only closes it.
 */
package com.quadalor.dogtranslator

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.quadalor.dogtranslator.databinding.DialogRateBinding

/**
 * The second step of the rate prompt: asks to rate the app on the store page.
 */
class Rate2Dialog : DialogFragment() {

    private var _binding: DialogRateBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogRateBinding.inflate(inflater, container, false)

        // The layout's own title is replaced with this prompt's text.
        binding.title.text = getString(R.string.rate2_dialog_title)

        binding.yes.setOnClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.quadalor.dogtranslator&hl=en-US&"))
            )
            // Dismissed after the store intent starts; SettingsTest expects the home screen on top
            // afterwards.
            dismiss()
        }
        binding.cancel.setOnClickListener {
            dismiss()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
