/*
 * Builds a grid of square item cells once the first layout pass gives the root a width, then wires
 * touch, sound and navigation to it. The screen's physical diagonal decides between 4 columns with
 * 40 px margins and 3 columns with 20 px margins. Each cell's binding goes into cells and each row
 * into a local list, both of which startAnim uses when the mic button plays its exit animation
 * before navigating. Tapping a cell either opens the lock dialog or plays the item's sound and
 * counts plays toward a one-time rate dialog, and purchase updates re-run updateCell on every
 * cell.
 */
package com.quadalor.dogtranslator

import android.annotation.SuppressLint
import android.content.res.AssetFileDescriptor
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.quadalor.dogtranslator.databinding.FragmentFirstBinding
import com.quadalor.dogtranslator.databinding.ItemDogBinding

import java.io.IOException
import java.io.InputStream

import kotlin.math.sqrt

class FirstFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws while it is
     * null, so delayed callbacks must check it first.
     */
    private var _binding: FragmentFirstBinding? = null

    /**
     * Filled in item order, so cells[i] belongs to App.repository.items[i], which updateAll
     * depends on.
     */
    val cells = mutableListOf<ItemDogBinding>()


    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Not attached here because the fragment returns the root itself.
        _binding = FragmentFirstBinding.inflate(inflater, container, false)
        return binding.root

    }
    val TAG = "MyLogs"
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)




        // The grid needs binding.root.width, which is still 0 before layout, so it is built in the
        // first global layout callback.
        binding.root.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    cells.clear()
                    val itemCount = App.repository.items.size
                    var columns: Int
                    var margin: Int
                    var metrics = DisplayMetrics()
                    // The diagonal is in physical inches, e.g. 1080x2340 px at 400 dpi gives 2.7
                    // by 5.85 in, about 6.44 in, so 3 columns.
                    activity!!.windowManager.defaultDisplay.getMetrics(metrics)
                    val yInches = metrics.heightPixels / metrics.ydpi
                    val xInches = metrics.widthPixels / metrics.xdpi
                    val diagonalInches = sqrt((xInches * xInches + yInches * yInches).toDouble())

                    // Screens of 6.5 inches and more get four columns and wider margins
                    if (diagonalInches >= 6.5) {
                        columns = 4
                        margin = 40
                        repeat(8) {
                            // Called for the first 8 items here and the first 9 in the 3-column
                            // case, i.e. two rows of 4 or three rows of 3.
                            App.repository.openWithAds(App.repository.items[it].id)
                        }

                    } else {
                        columns = 3
                        margin = 20
                        repeat(9) {
                            App.repository.openWithAds(App.repository.items[it].id)
                        }
                    }
                    // Each row has columns + 1 gaps: its own left and right margins plus a right
                    // margin between cells, e.g. (1080 - 4 * 20) / 3 = 333 px.
                    var side = ((binding.root.width - (columns + 1) * margin) / columns.toFloat()).toInt()
                    // Kept so startAnim can move whole rows vertically.
                    val rows = mutableListOf<LinearLayout>()
                    // The row currently being filled; it is replaced by a fresh LinearLayout each
                    // time one is attached.
                    var itemLinearLayout = LinearLayout(requireContext())
                    itemLinearLayout.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Counting from 1 makes i % columns == 0 mark the last cell of a row.
                    for (i in 1..itemCount) {
                        // Passing binding.layout as parent without attaching gives the root layout
                        // params from that parent, which are cast to LinearLayout.LayoutParams
                        // below.
                        val itemBinding = ItemDogBinding.inflate(
                            LayoutInflater.from(requireContext()),
                            binding.layout,
                            false
                        )
                        val item = App.repository.items[i - 1]

                        // Both views show the same icon; image2 is the overlay faded in while an
                        // unlocked cell is pressed.
                        setImageFromAssets(itemBinding.image,item.icon)
                        setImageFromAssets(itemBinding.image2,item.icon)

                        // Sets the lock icon's visibility for the starting lock state.
                        updateCell(item, itemBinding)
                        // Per-cell timestamp, reset by each release on a locked cell; an unlocked
                        // cell ignores a release within 50 ms of that reset.
                        var time = System.currentTimeMillis()
                        // Returning true consumes every event, so the cell receives the whole
                        // gesture and no separate click listener is involved.
                        itemBinding.root.setOnTouchListener { _, event ->
                            if (!App.repository.isLocked(item)) {
                                if (event.action == MotionEvent.ACTION_DOWN) {
                                    Log.d("TAG", "onGlobalLayout: ACTION_DOWN")
                                    itemBinding.backgroundImage.animate().alpha(1f).setDuration(100L).start()
                                    itemBinding.image2.animate().alpha(1f).setDuration(100L).start()
                                } else if (event.action == MotionEvent.ACTION_UP) {
                                    // E.g. a locked tap at t sets time to t; if the item is
                                    // unlocked and released again before t + 50 ms, no click
                                    // happens.
                                    if (time + 50 < System.currentTimeMillis()) {
                                        Log.d(TAG, "onGlobalLayout: ACTION_UP")
                                        itemBinding.backgroundImage.animate().alpha(0f).setDuration(300L).start()
                                        itemBinding.image2.animate().alpha(0f).setDuration(300L).start()
                                        onItemClicked(item)
                                    }
                                } else {
                                    // Any other action, such as a move or cancel, hides the
                                    // highlight without clicking.
                                    itemBinding.backgroundImage.animate().alpha(0f).setDuration(300L).start()
                                    itemBinding.image2.animate().alpha(0f).setDuration(300L).start()
                                }
                            } else {
                                // Locked cells get no highlight; a release only routes to
                                // onItemClicked, which opens the lock dialog.
                                if (event.action == MotionEvent.ACTION_UP) {
                                    onItemClicked(item)
                                    time = System.currentTimeMillis()
                                }
                            }
                            true
                        }
                        val cellParams = (itemBinding.root.layoutParams as LinearLayout.LayoutParams)
                        cellParams.width = side
                        cellParams.height = side
                        // The last cell of a row gets no right margin because the row's own right
                        // margin supplies that gap.
                        if (i % columns != 0)
                            cellParams.rightMargin = margin
                        itemBinding.root.layoutParams = cellParams
                        itemLinearLayout.addView(itemBinding.root)
                        cells.add(itemBinding)


                        // A row is attached when full, and the trailing partial row after the last
                        // item.
                        if (i % columns == 0 || i == itemCount) {
                            val rowParams =
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            rowParams.bottomMargin = margin
                            rowParams.leftMargin = margin
                            rowParams.rightMargin = margin

                            itemLinearLayout.layoutParams = rowParams
                            binding.layout.addView(itemLinearLayout)
                            rows.add(itemLinearLayout)
                            itemLinearLayout = LinearLayout(requireContext())
                        }
                    }


                    // Adding rows triggers further layout passes; without removal the grid would
                    // be appended again on each one.
                    binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)


                    // Disabling the button blocks repeated taps; the 500 ms delay matches the 350
                    // + 150 ms cell translation in startAnim.
                    binding.micro.setOnClickListener {
                        startAnim(cells, rows, true)
                        binding.micro.isEnabled = false
                        Handler(Looper.myLooper()!!).postDelayed({
                            // Skipped once the view is gone, e.g. after back within the 500 ms.
                            if (_binding == null) return@postDelayed
                            binding.micro.isEnabled = true
                            findNavController().navigate(R.id.action_FirstFragment_to_SecondFragment)
                        },500)

                    }

                    // Refresh the lock state of the cells when purchases change
                    App.purchaseUpdate.observe(viewLifecycleOwner){
                        // Registered inside the one-time layout callback, so only one observer
                        // exists per view.
                        updateAll()
                    }
                }
            })

        binding.setting.setOnClickListener {
            findNavController().navigate(R.id.action_FirstFragment_to_settingFragment)
        }
    }





    /**
     * With isOut true, cells slide horizontally and rows vertically toward the root's center while
     * fading out, and the mic moves to the center and then shrinks; false plays the reverse with
     * the phases swapped.
     */
    fun startAnim(cells: List<ItemDogBinding>, rows: MutableList<LinearLayout>, isOut: Boolean) {
        val centerX = (binding.root.width / 2)
        val centerY = (binding.root.height / 2)
        val timeAnim = 350L
        val secondAnim = 350L

        // One alpha instance is shared by all cells and rows, so they fade in step; when fading
        // in, it waits for the 350 ms movement phase.
        val alphaAnimation = if (isOut) AlphaAnimation(1f, 0f) else AlphaAnimation(0f, 1f)
        alphaAnimation.duration = secondAnim
        alphaAnimation.startOffset = if (isOut) 0 else timeAnim

        // The delta moves the mic's center onto the root's center, e.g. centerX 540, x 440, width
        // 200 gives 540 - 440 - 100 = 0.
        val translateMicroAnim = if (isOut) TranslateAnimation(
            0f,
            (centerX - binding.micro.x - binding.micro.width / 2),
            0f,
            (centerY - binding.micro.y - binding.micro.height / 2),
        ) else TranslateAnimation(
            (centerX - binding.micro.x - binding.micro.width / 2),
            0f,
            (centerY - binding.micro.y - binding.micro.height / 2),
            0f,
        )
        val scaleMicroAnim = if (isOut) ScaleAnimation(
            1f, 0f,
            1f, 0f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f
        ) else ScaleAnimation(
            0f, 1f,
            0f, 1f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f
        )
        // Out: translate runs 0 to 350 ms, then scale 350 to 500 ms; in: scale 0 to 350 ms, then
        // translate 350 to 500 ms.
        scaleMicroAnim.duration = if (isOut) 150L else timeAnim
        scaleMicroAnim.startOffset = if (isOut) timeAnim else 0L
        translateMicroAnim.duration = if (isOut) timeAnim else 150L
        translateMicroAnim.startOffset = if (isOut) 0L else timeAnim
        // AnimationSet(true) makes all children use the set's interpolator.
        binding.micro.startAnimation(AnimationSet(true).apply {
            if (isOut) {
                addAnimation(translateMicroAnim)
                addAnimation(scaleMicroAnim)
            } else {
                addAnimation(scaleMicroAnim)
                addAnimation(translateMicroAnim)
            }
            interpolator = AccelerateDecelerateInterpolator()
        })

        // row.y is measured inside the scrolled content, so adding scrollY turns it into an
        // on-screen offset from centerY.
        val scrollY = binding.scrollview.scrollY
        // A cell's x is relative to its row, so cells only move horizontally; the vertical
        // movement comes from the row animation around them.
        cells.forEach { itemBinding ->
            val translateAnim = if (isOut) TranslateAnimation(
                0f,
                (centerX - itemBinding.root.x - itemBinding.root.width / 2),
                0f,
                0f
            ) else TranslateAnimation(
                (centerX - itemBinding.root.x - itemBinding.root.width / 2),
                0f,
                0f,
                0f
            )
            // Runs for 500 ms; fading in starts after the 350 ms alpha phase.
            translateAnim.duration = timeAnim+150L
            translateAnim.startOffset = if (isOut) 0 else secondAnim

            itemBinding.root.startAnimation(AnimationSet(true).apply {
                addAnimation(alphaAnimation)
                addAnimation(translateAnim)
                interpolator = AccelerateDecelerateInterpolator()
            })
        }
        // Each row travels vertically by centerY - row.y - 1.5 * row.height + scrollY.
        rows.forEach { row ->
            val translateAnim = if (isOut) TranslateAnimation(
                0f,
                0f,
                0f,
                (centerY - row.y - row.height*1.5f +scrollY)
            ) else TranslateAnimation(
                0f,
                0f,
                (centerY - row.y - row.height*1.5f+scrollY),
                0f
            )
            translateAnim.duration = timeAnim+150L
            translateAnim.startOffset = if (isOut) 0 else secondAnim

            row.startAnimation(AnimationSet(true).apply {
                addAnimation(alphaAnimation)
                addAnimation(translateAnim)
                interpolator = AccelerateDecelerateInterpolator()
            })
        }

    }

    /**
     * Opens the asset path and decodes it into a Drawable; on IOException the ImageView keeps its
     * current image.
     */
    fun setImageFromAssets(mImage: ImageView, path: String) {
        try {
            // get input stream
            val ims: InputStream = requireActivity().assets.open(path)
            // load image as Drawable
            val d = Drawable.createFromStream(ims, null)
            // set image to ImageView
            mImage.setImageDrawable(d)
            ims.close()
        } catch (e: IOException) {

        }
    }

    /**
     * Creates a new MediaPlayer for each play, so taps can overlap; each player releases itself on
     * completion.
     */
    private fun startSound(filename: String) {
        Log.d(TAG, "onGlobalLayout: startSound")
        val mp = MediaPlayer()
        var afd: AssetFileDescriptor? = null
        try {
            // Assets are stored inside the APK, so playback needs the descriptor plus its start
            // offset and length, not just a file path.
            afd = resources.assets.openFd(filename)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            mp.setDataSource(
                afd!!.getFileDescriptor(),
                afd.getStartOffset(),
                afd.getLength()
            )
            afd.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            // Synchronous prepare, done on the calling thread before start.
            mp.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
        }


        mp.start()


        // Releases this call's player once its sound finishes.
        mp.setOnCompletionListener(MediaPlayer.OnCompletionListener { mp.release() })
    }

    /**
     * A locked item opens the lock dialog with its id; otherwise the sound plays and a persisted
     * play count rises, e.g. 29 becomes 30, which shows the rate dialog once and sets RATE so it
     * is not shown again.
     */
    fun onItemClicked(item: Item) {
        if (App.repository.isLocked(item)){
            println("hello")
            findNavController().navigate(R.id.action_global_emotionLockDialog, bundleOf("id" to item.id))
        }else {
            startSound(item.sound)
            val count = readInteger(requireContext(),Const.SOUND_COUNT, 0) + 1
            writeInteger(requireContext(),Const.SOUND_COUNT, count)
            if (count >= 30) {
                if (!readBoolean(requireContext(),Const.RATE)) {
                    writeBoolean(requireContext(),Const.RATE,true)
                    findNavController().navigate(R.id.action_global_rateDialog)
                }
            }

        }
    }

    /**
     * Called when cells are built and again from updateAll on purchase updates.
     */
    fun updateCell(item: Item, itemBinding: ItemDogBinding){
        if (App.repository.isLocked(item)){
            itemBinding.lock.visibility = View.VISIBLE
        }else{
            itemBinding.lock.visibility = View.GONE

        }
    }
    /**
     * Skipped until the grid exists; index it addresses both items and cells, so their order must
     * match.
     */
    fun updateAll(){
        if (cells.isNotEmpty()) {
            val itemCount = App.repository.items.size
            repeat(itemCount) {
                val item = App.repository.items[it]
                val cell = cells[it]
                updateCell(item,cell)
            }
        }
    }

    /**
     * The binding is cleared, but cells keeps its item bindings until the next grid build clears
     * the list.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
