/*
 * Holds a fixed catalogue of sound items and decides which of them are locked. getItems builds the
 * item list, and items keeps one copy of it from construction. isLocked combines three things: the
 * app-wide premium flag, each item's isPremium, and a per-item boolean stored under
 * "isOpenedWithAds" plus the item id. openWithAds sets that stored boolean, and isOpenedWithAds
 * reads it back, so both must be given the same id string. getSounds is a separate flat list of
 * sound asset paths.
 */
package com.quadalor.dogtranslator

import android.util.Log

class Repository {

    /**
     * Without the JVM name, the property getter would compile to getItems(), which would clash
     * with the getItems() method below. Java callers therefore use itemList(). The list is built
     * once, when the Repository is constructed, so later calls to getItems() return new lists that
     * are not this one.
     */
    @get:JvmName("itemList")
    val items = getItems()

    /**
     * An item is locked only when all three hold: the app is not premium, the item is premium, and
     * it has not been opened with ads. Example: on a non-premium app, item "5" (premium, flag
     * unset) gives true && true && true, so it is locked. After openWithAds("5"), the last term
     * turns false and the item unlocks. On a premium app the first term is false and nothing else
     * matters.
     */
    fun isLocked(item: Item): Boolean {
        // These debug logs call App.isPremium() and isOpenedWithAds a second time. Any cost or
        // side effect of those calls happens twice per isLocked call.
        Log.d("TAG", "item: " + item.id)
        Log.d("TAG", "App.isPremium(): " + App.isPremium())
        Log.d("TAG", "item.isPremium: " + item.isPremium)
        Log.d("TAG", "isOpenedWithAds(item): " + isOpenedWithAds(item))
        // The && chain short-circuits, so the stored flag is read here only when the first two
        // terms are true.
        return !App.isPremium() && item.isPremium && !isOpenedWithAds(item)
    }


    /**
     * The key is the fixed prefix joined directly to the id, so id "1" maps to "isOpenedWithAds1".
     * The result is whatever readBoolean returns for that key and App.instance.
     */
    fun isOpenedWithAds(item: Item): Boolean {
        return readBoolean(App.instance, "isOpenedWithAds" + item.id)
    }

    /**
     * Writes true under the same key that isOpenedWithAds reads. Nothing here ever writes false,
     * so an unlock stays until the stored value is cleared elsewhere. itemId must equal the
     * Item.id string exactly, or the flag lands on a key no item checks.
     */
    fun openWithAds(itemId: String) {
        writeBoolean(App.instance, "isOpenedWithAds" + itemId, true)
    }

    /**
     * Builds 32 items with ids "1" to "32" in order. Every one has isPremium = true, so for a
     * non-premium app each item is locked until its ad flag is set. Image numbers do not follow id
     * order. Sound paths mix "Nbutton" and "soundN" names. Items "12" and "29" both point to
     * "sounds/12button.wav". A fresh list is allocated on each call.
     */
    fun getItems(): List<Item> {
        return listOf<Item>(
            Item(
                id = "1",
                imageFileName = "images/17buttonNormal.png",
                soundFileName = "sounds/1button.wav",
                isPremium = true
            ),
            Item(
                id = "2",
                imageFileName = "images/11buttonNormal.png",
                soundFileName = "sounds/2button.wav",
                isPremium = true
            ),
            Item(
                id = "3",
                imageFileName = "images/10buttonNormal.png",
                soundFileName = "sounds/3button.wav",
                isPremium = true
            ),
            Item(
                id = "4",
                imageFileName = "images/12buttonNormal.png",
                soundFileName = "sounds/4button.wav",
                isPremium = true
            ),
            Item(
                id = "5",
                imageFileName = "images/03buttonNormal.png",
                soundFileName = "sounds/5button.wav",
                isPremium = true
            ),
            Item(
                id = "6",
                imageFileName = "images/13buttonNormal.png",
                soundFileName = "sounds/6button.wav",
                isPremium = true
            ),
            Item(
                id = "7",
                imageFileName = "images/14buttonNormal.png",
                soundFileName = "sounds/7button.wav",
                isPremium = true
            ),
            Item(
                id = "8",
                imageFileName = "images/15buttonNormal.png",
                soundFileName = "sounds/8button.wav",
                isPremium = true
            ),
            Item(
                id = "9",
                imageFileName = "images/16buttonNormal.png",
                soundFileName = "sounds/9button.wav",
                isPremium = true
            ),
            Item(
                id = "10",
                imageFileName = "images/04buttonNormal.png",
                soundFileName = "sounds/sound45.wav",
                isPremium = true
            ),
            Item(
                id = "11",
                imageFileName = "images/05buttonNormal.png",
                soundFileName = "sounds/11button.wav",
                isPremium = true
            ),
            Item(
                id = "12",
                imageFileName = "images/06buttonNormal.png",
                soundFileName = "sounds/12button.wav",
                isPremium = true
            ),
            Item(
                id = "13",
                imageFileName = "images/33buttonNormal.png",
                soundFileName = "sounds/sound16.wav",
                isPremium = true
            ),
            Item(
                id = "14",
                imageFileName = "images/07buttonNormal.png",
                soundFileName = "sounds/sound28.wav",
                isPremium = true
            ),
            Item(
                id = "15",
                imageFileName = "images/08buttonNormal.png",
                soundFileName = "sounds/sound18.wav",
                isPremium = true
            ),
            Item(
                id = "16",
                imageFileName = "images/21buttonNormal.png",
                soundFileName = "sounds/sound73.wav",
                isPremium = true
            ),
            Item(
                id = "17",
                imageFileName = "images/22buttonNormal.png",
                soundFileName = "sounds/sound20.wav",
                isPremium = true
            ),
            Item(
                id = "18",
                imageFileName = "images/31buttonNormal.png",
                soundFileName = "sounds/sound22.wav",
                isPremium = true
            ),
            Item(
                id = "19",
                imageFileName = "images/23buttonNormal.png",
                soundFileName = "sounds/sound63.wav",
                isPremium = true
            ),
            Item(
                id = "20",
                imageFileName = "images/29buttonNormal.png",
                soundFileName = "sounds/sound35.wav",
                isPremium = true
            ),
            Item(
                id = "21",
                imageFileName = "images/18buttonNormal.png",
                soundFileName = "sounds/sound25.wav",
                isPremium = true
            ),
            Item(
                id = "22",
                imageFileName = "images/19buttonNormal.png",
                soundFileName = "sounds/sound26.wav",
                isPremium = true
            ),
            Item(
                id = "23",
                imageFileName = "images/28buttonNormal.png",
                soundFileName = "sounds/sound39.wav",
                isPremium = true
            ),
            Item(
                id = "24",
                imageFileName = "images/02buttonNormal.png",
                soundFileName = "sounds/sound49.wav",
                isPremium = true
            ),
            Item(
                id = "25",
                imageFileName = "images/01buttonNormal.png",
                soundFileName = "sounds/sound68.wav",
                isPremium = true
            ),
            Item(
                id = "26",
                imageFileName = "images/26buttonNormal.png",
                soundFileName = "sounds/sound70.wav",
                isPremium = true
            ),
            Item(
                id = "27",
                imageFileName = "images/25buttonNormal.png",
                soundFileName = "sounds/sound81.wav",
                isPremium = true
            ),
            Item(
                id = "28",
                imageFileName = "images/24buttonNormal.png",
                soundFileName = "sounds/sound32.wav",
                isPremium = true
            ),
            Item(
                id = "29",
                imageFileName = "images/30buttonNormal.png",
                soundFileName = "sounds/12button.wav",
                isPremium = true
            ),
            Item(
                id = "30",
                imageFileName = "images/20buttonNormal.png",
                soundFileName = "sounds/sound71.wav",
                isPremium = true
            ),
            Item(
                id = "31",
                imageFileName = "images/27buttonNormal.png",
                soundFileName = "sounds/sound72.wav",
                isPremium = true
            ),
            Item(
                id = "32",
                imageFileName = "images/32buttonNormal.png",
                soundFileName = "sounds/sound74.wav",
                isPremium = true
            )
        )
    }

    /**
     * Returns 83 paths, "sounds/sound0.wav" through "sounds/sound82.wav" with no gaps, so index i
     * maps to "sounds/sound" + i + ".wav". Several of them, such as sound45 and sound16, are also
     * used as item sounds in getItems. This file does not read the list itself.
     */
    fun getSounds(): List<String> {
        return listOf(
            "sounds/sound0.wav",
            "sounds/sound1.wav",
            "sounds/sound2.wav",
            "sounds/sound3.wav",
            "sounds/sound4.wav",
            "sounds/sound5.wav",
            "sounds/sound6.wav",
            "sounds/sound7.wav",
            "sounds/sound8.wav",
            "sounds/sound9.wav",
            "sounds/sound10.wav",
            "sounds/sound11.wav",
            "sounds/sound12.wav",
            "sounds/sound13.wav",
            "sounds/sound14.wav",
            "sounds/sound15.wav",
            "sounds/sound16.wav",
            "sounds/sound17.wav",
            "sounds/sound18.wav",
            "sounds/sound19.wav",
            "sounds/sound20.wav",
            "sounds/sound21.wav",
            "sounds/sound22.wav",
            "sounds/sound23.wav",
            "sounds/sound24.wav",
            "sounds/sound25.wav",
            "sounds/sound26.wav",
            "sounds/sound27.wav",
            "sounds/sound28.wav",
            "sounds/sound29.wav",
            "sounds/sound30.wav",
            "sounds/sound31.wav",
            "sounds/sound32.wav",
            "sounds/sound33.wav",
            "sounds/sound34.wav",
            "sounds/sound35.wav",
            "sounds/sound36.wav",
            "sounds/sound37.wav",
            "sounds/sound38.wav",
            "sounds/sound39.wav",
            "sounds/sound40.wav",
            "sounds/sound41.wav",
            "sounds/sound42.wav",
            "sounds/sound43.wav",
            "sounds/sound44.wav",
            "sounds/sound45.wav",
            "sounds/sound46.wav",
            "sounds/sound47.wav",
            "sounds/sound48.wav",
            "sounds/sound49.wav",
            "sounds/sound50.wav",
            "sounds/sound51.wav",
            "sounds/sound52.wav",
            "sounds/sound53.wav",
            "sounds/sound54.wav",
            "sounds/sound55.wav",
            "sounds/sound56.wav",
            "sounds/sound57.wav",
            "sounds/sound58.wav",
            "sounds/sound59.wav",
            "sounds/sound60.wav",
            "sounds/sound61.wav",
            "sounds/sound62.wav",
            "sounds/sound63.wav",
            "sounds/sound64.wav",
            "sounds/sound65.wav",
            "sounds/sound66.wav",
            "sounds/sound67.wav",
            "sounds/sound68.wav",
            "sounds/sound69.wav",
            "sounds/sound70.wav",
            "sounds/sound71.wav",
            "sounds/sound72.wav",
            "sounds/sound73.wav",
            "sounds/sound74.wav",
            "sounds/sound75.wav",
            "sounds/sound76.wav",
            "sounds/sound77.wav",
            "sounds/sound78.wav",
            "sounds/sound79.wav",
            "sounds/sound80.wav",
            "sounds/sound81.wav",
            "sounds/sound82.wav"
        )
    }
}
