/*
 * Shows the premium screen: back pops the navigation stack, and buy starts the billing flow for
 * the first product in the billing wrapper's list, opened over the host activity.
 */
package com.quadalor.dogtranslator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.quadalor.dogtranslator.databinding.FragmentPremiumBinding

/**
 * Sells the product that BillingClientWrapper.loadProduct loaded, which unlocks every item.
 */
class PremiumFragment : Fragment() {

    private var _binding: FragmentPremiumBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPremiumBinding.inflate(inflater, container, false)

        binding.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }
        binding.buy.setOnClickListener {
            App.billingClientWrapper.buy(App.billingClientWrapper.productList[0], requireActivity())
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment, which outlives its view, keeps no old views.
        _binding = null
    }
}
