/*
 * Shows the settings screen: the app version, plus rows that go to the premium screen, share the
 * store link, open the store page and open the terms and privacy pages. The binding is valid only
 * between onCreateView and onDestroyView, and every click handler is wired in onViewCreated. For
 * premium users the premium row shows a different label and its click does nothing.
 */
package com.quadalor.dogtranslator

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.quadalor.dogtranslator.databinding.FragmentSettingBinding

class SettingFragment : Fragment() {
    private var _binding: FragmentSettingBinding? = null


    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * Fixed values shown in versionApp as "name (code)", for example "1.0.25 (25)".
     */
    var versionCode = 25
    var versionName = "1.0.25"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentSettingBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }

        // Premium users get the alternate label, and the click handler below ignores them.
        if (App.isPremium()) binding.itemText1.text = getString(R.string.setting_item_1_1)

        binding.premium.setOnClickListener {
            if (!App.isPremium()) openPremium()
        }
        binding.share.setOnClickListener {
            shareApp()
        }
        binding.review.setOnClickListener {
            openAppStore()
        }
        binding.eula.setOnClickListener {
            openLink("https://policy.example/terms-of-use")
        }
        binding.privacyPolicy.setOnClickListener {
            openLink("https://policy.example/")
        }

        binding.versionApp.text = "$versionName ($versionCode)"

    }


    private fun openPremium() {
        findNavController().navigate(R.id.action_global_premiumFragment)
    }

    /**
     * Sends an ACTION_VIEW intent for the store page, which opens in whatever app handles that
     * link.
     */
    private fun openAppStore() {

        startActivity(
            Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.quadalor.dogtranslator&hl=en-US&"))
        )
    }

    private fun shareApp() {
        // An ACTION_SEND intent with type text/plain lets any app that accepts plain text receive
        // the store link.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.quadalor.dogtranslator&hl=en-US&")
            type = "text/plain"
        }

        startActivity(sendIntent)
    }

    /**
     * Opens the given address in whatever app handles ACTION_VIEW for it.
     */
    private fun openLink(link: String) {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(link))
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so it does not hold the destroyed view; the binding getter throws
        // after this.
        _binding = null
    }

}
