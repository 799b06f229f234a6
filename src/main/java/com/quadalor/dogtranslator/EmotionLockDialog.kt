/*
 * Locked-emotion dialog offering three choices: watch a rewarded ad, open the premium screen, or
 * cancel. The ad choice passes the "id" argument to the hosting MainActivity and then pops the
 * dialog from the navigation stack.
 */
package com.quadalor.dogtranslator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.quadalor.dogtranslator.databinding.DialogLockBinding

class EmotionLockDialog : DialogFragment() {

    private var _binding: DialogLockBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding: DialogLockBinding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = DialogLockBinding.inflate(inflater, container, false)

        // Requires arguments and a MainActivity host, or it throws; a missing "id" becomes an
        // empty string.
        binding.ad.setOnClickListener {
            (requireActivity() as MainActivity).showRewardedAd(requireArguments().getString("id") ?: "")
            findNavController().navigateUp()
        }

        binding.premium.setOnClickListener {
            findNavController().navigate(R.id.action_global_premiumFragment)

        }

        binding.cancel.setOnClickListener {
            dismiss()
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
    }
}
