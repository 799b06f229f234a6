/*
 * Wraps inflated layouts so fragments and dialogs reach their views through typed properties. Each
 * companion inflate calls the shared helper, which inflates without attaching so the parent only
 * supplies layout params, then adds the view itself only when asked and a parent exists. The root
 * is cast to the type its layout must have, and the constructor looks up every child once. A root
 * of another type throws ClassCastException, and an id missing from the layout throws
 * NullPointerException when its non-null property is set.
 */
package com.quadalor.dogtranslator.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.quadalor.dogtranslator.R

/**
 * View bindings written by hand, as no binding generator runs in this build: each holds the root
 * of its layout and the views that the code uses.
 */
private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent?.addView(it) }

/**
 * Home screen; micro and setting are the buttons the tests use to open the translate and settings
 * screens.
 */
class FragmentFirstBinding(val root: FrameLayout) {
    val scrollview: ScrollView = root.findViewById(R.id.scrollview)
    val layout: LinearLayout = root.findViewById(R.id.layout)
    val micro: View = root.findViewById(R.id.micro)
    val setting: View = root.findViewById(R.id.setting)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentFirstBinding(inflateLayout(inflater, R.layout.fragment_first, parent, attachToParent) as FrameLayout)
    }
}

/**
 * One grid cell; lock is shown while its item is locked, and the root takes the touch.
 */
class ItemDogBinding(val root: FrameLayout) {
    val backgroundImage: View = root.findViewById(R.id.backgroundImage)
    val image: ImageView = root.findViewById(R.id.image)
    val image2: ImageView = root.findViewById(R.id.image2)
    val lock: View = root.findViewById(R.id.lock)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemDogBinding(inflateLayout(inflater, R.layout.item_dog, parent, attachToParent) as FrameLayout)
    }
}

/**
 * Translate screen; redPoint is the tap target that ends a recording and grows with its volume.
 */
class FragmentSecondBinding(val root: FrameLayout) {
    val btnBack: View = root.findViewById(R.id.btnBack)
    val speakText: TextView = root.findViewById(R.id.speakText)
    val redPoint: View = root.findViewById(R.id.redPoint)
    val gif: View = root.findViewById(R.id.gif)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSecondBinding(inflateLayout(inflater, R.layout.fragment_second, parent, attachToParent) as FrameLayout)
    }
}

/**
 * Settings list; itemText1 shows a different string once premium is owned.
 */
class FragmentSettingBinding(val root: LinearLayout) {
    val btnBack: View = root.findViewById(R.id.btnBack)
    val premium: View = root.findViewById(R.id.premium)
    val itemText1: TextView = root.findViewById(R.id.itemText1)
    val share: View = root.findViewById(R.id.share)
    val review: View = root.findViewById(R.id.review)
    val eula: View = root.findViewById(R.id.eula)
    val privacyPolicy: View = root.findViewById(R.id.privacyPolicy)
    val versionApp: TextView = root.findViewById(R.id.versionApp)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSettingBinding(inflateLayout(inflater, R.layout.fragment_setting, parent, attachToParent) as LinearLayout)
    }
}

/**
 * buy starts the billing flow; btnBack returns to the previous screen.
 */
class FragmentPremiumBinding(val root: LinearLayout) {
    val btnBack: View = root.findViewById(R.id.btnBack)
    val buy: View = root.findViewById(R.id.buy)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentPremiumBinding(inflateLayout(inflater, R.layout.fragment_premium, parent, attachToParent) as LinearLayout)
    }
}

/**
 * Lock dialog for a locked cell: ad unlocks it by rewarded ad, premium leads to the premium
 * screen.
 */
class DialogLockBinding(val root: LinearLayout) {
    val ad: View = root.findViewById(R.id.ad)
    val premium: View = root.findViewById(R.id.premium)
    val cancel: View = root.findViewById(R.id.cancel)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogLockBinding(inflateLayout(inflater, R.layout.dialog_lock, parent, attachToParent) as LinearLayout)
    }
}

/**
 * Layout of the rate prompts; title carries each prompt's own text.
 */
class DialogRateBinding(val root: LinearLayout) {
    val title: TextView = root.findViewById(R.id.title)
    val yes: View = root.findViewById(R.id.yes)
    val cancel: View = root.findViewById(R.id.cancel)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogRateBinding(inflateLayout(inflater, R.layout.dialog_rate, parent, attachToParent) as LinearLayout)
    }
}
