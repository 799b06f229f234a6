/*
 * Records how loudly the user speaks, then answers by playing a queue of random bundled sound
 * assets and returns to the previous screen. Once the microphone permission is granted, either
 * already or through the launcher, the fragment animates and, 500 ms later, starts a
 * RecordController plus a 60 s CountDownTimer that samples volume every 100 ms, counts loud ticks
 * and scales the red point. Tapping the red point stops recording, sizes the sound queue from the
 * loud-tick count and chains the sounds through one shared MediaPlayer's completion listener.
 * After the last sound it navigates up and bumps a persisted translation counter that opens the
 * rate dialog once. The player lives from onCreate to onDestroy, while the binding lives only
 * between onCreateView and onDestroyView.
 */
package com.quadalor.dogtranslator

import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.quadalor.dogtranslator.databinding.FragmentSecondBinding
import java.io.IOException
import kotlin.math.min
import kotlin.random.Random

class SecondFragment : Fragment() {
    /**
     * One player is created in onCreate and reused for every sound, because startSound resets it
     * before each asset.
     */
    lateinit var player: MediaPlayer
    private lateinit var recordController: RecordController
    /**
     * Non-null only between onCreateView and onDestroyView; delayed callbacks check it before
     * touching views or starting the microphone.
     */
    internal var _binding: FragmentSecondBinding? = null
    /**
     * Counts consecutive quiet ticks (volume at or below 500) and wraps back to 0 at 20 quiet
     * ticks, which is 2 s at 100 ms per tick.
     */
    private var silentTicks: Int = 0
    /**
     * Accumulates ticks louder than 500; startSpeaking divides it by 20 to decide how many sounds
     * to play.
     */
    private var speakTicks: Int = 0

    /**
     * Non-null only while a recording session is running; cancelled and cleared whenever recording
     * stops.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Registered as a property initializer, so the launcher exists before the fragment reaches
     * STARTED, as the Activity Result API requires.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                startAnim()
                Handler(Looper.getMainLooper()).postDelayed({
                    // Skipped once the view is gone, so leaving early never starts the microphone.
                    if (_binding != null) toggleRecording()
                }, 500)
            } else {
                // Without the permission nothing can be recorded, so the screen is left.
                findNavController().navigateUp()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        player = MediaPlayer()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        recordController = RecordController(requireContext())
        _binding = FragmentSecondBinding.inflate(inflater, container, false)

        _binding?.btnBack?.setOnClickListener {
            findNavController().navigateUp()
        }

        _binding?.redPoint?.setOnClickListener {
            startSpeaking()
        }

        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The constant is the subject, so the first branch matches only when checkSelfPermission
        // returns PERMISSION_GRANTED.
        when (PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(
                requireContext(), android.Manifest.permission.RECORD_AUDIO
            ) -> {
                startAnim()
                Handler(Looper.getMainLooper()).postDelayed({
                    // Skipped once the view is gone, so leaving early never starts the microphone.
                    if (_binding != null) toggleRecording()
                }, 500)
            }
            else -> {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
                    requestPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                } else {
                    requestPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                }
            }
        }


    }


    /**
     * The text grows to 1.8x over 350 ms and is then hidden, while the red point pulses over the
     * same 350 ms.
     */
    private fun startAnim() {
        val scaleFirst = ScaleAnimation(1f, 1.8f, 1f, 1.8f,
            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        scaleFirst.duration = 350

        //175ms
        val scaleSecond = ScaleAnimation(.8f, 1.2f, .8f, 1.2f,
            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        val scaleThird = ScaleAnimation(1.2f, 1f, 1.2f, 1f,
            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)

        scaleSecond.duration = 175
        // An AnimationSet runs its children together, so this offset makes scaleSecond start after
        // scaleThird's 175 ms and keeps both inside the 350 ms that scaleFirst takes.
        scaleSecond.startOffset = 175
        scaleThird.duration = 175

        _binding?.speakText?.startAnimation(scaleFirst)

        _binding?.redPoint?.let {
            val set = AnimationSet(true)
            set.addAnimation(scaleSecond)
            set.addAnimation(scaleThird)
            set.interpolator = AccelerateDecelerateInterpolator()

            it.startAnimation(set)
        }

        // Hides the text just as its 350 ms scale-up ends.
        Handler(Looper.getMainLooper()).postDelayed({
            _binding?.speakText?.visibility = View.GONE
        }, 350)

    }

    private fun toggleRecording() {
        if (recordController.isAudioRecording) {
            recordController.stop()
            countDownTimer?.cancel()
            countDownTimer = null
        } else {
            recordController.start()
            // 60,000 ms at 100 ms intervals gives up to 600 volume samples; onFinish does nothing,
            // so the red point stops following the volume after one minute.
            countDownTimer = object : CountDownTimer(60 * 1000, 100) {
                override fun onTick(millisUntilFinished: Long) {


                    val volume = recordController.volume
                    Log.d(TAG, "Volume = $volume")
                    when {
                        // Example: 20 quiet ticks in a row (2 s) bring silentTicks to 20, which
                        // resets it, while any loud tick resets it at once.
                        volume <= 500 -> {
                            silentTicks++
                            if (silentTicks >= 20) {
                                silentTicks = 0
                            }
                        }
                        else -> {
                            silentTicks = 0
                            speakTicks++
                        }
                    }
                    // Every tick rescales the red point, whatever branch ran above.
                    handleVolume(volume)
                }

                override fun onFinish() {

                }

            }.also {
                it.start()
            }
        }
    }

    private fun disableRecording() {
        recordController.stop()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun startSpeaking() {

        // Stops the microphone and the timer first, so speakTicks no longer changes while the
        // count is computed.
        disableRecording()


        _binding?.let {
            // The number of sounds played grows with the time spent speaking
            var count = speakTicks / 10 / 2
            if (count == 0) count = 1
            it.redPoint.visibility = View.GONE
            it.gif.visibility = View.VISIBLE
            val list = arrayListOf<String>()
            // count sounds are queued, e.g. count 2 plays 2 sounds.
            for (i in 0 until count) {
                val sounds = App.repository.getSounds()
                // Each pick is independent, so the same sound may be queued more than once;
                // nextInt excludes its upper bound, keeping the index in range.
                list.add(sounds[Random.nextInt(0, sounds.size)])
            }

            val completionListener = object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    // The list works as a queue: the finished head is removed and the new head
                    // plays with this same listener, until the list is empty.
                    list.removeAt(0)

                    if (list.isNotEmpty()) {
                        startSound(list[0], this)
                    } else {

                        if (_binding != null) {
                            // Navigates up only while this fragment is still the current
                            // destination, so a late completion does not pop a different screen.
                            findNavController().currentDestination?.let { currentDestination ->
                                if (currentDestination.id == R.id.SecondFragment) {
                                    findNavController().navigateUp()
                                }
                            }
                        }


                        var translationCount = App.instance.readInteger(
                            Const.TRANSLATION_COUNT, 0)
                        translationCount++
                        App.instance.writeInteger(
                            Const.TRANSLATION_COUNT, translationCount)

                        // The RATE flag is written before navigating, so the rate dialog appears
                        // only once, when the stored count first reaches 3 or more.
                        if (translationCount >= 3 && !App.instance.readBoolean(
                                Const.RATE)) {
                            App.instance.writeBoolean(Const.RATE, true)
                            if (_binding != null) {
                                findNavController().navigate(R.id.action_global_rateDialog)
                            }
                        }
                    }


                }
            }

            startSound(list[0], completionListener)

        }
    }

    /**
     * Does nothing if a sound is already playing; otherwise it resets the player, points it at the
     * asset, prepares synchronously and starts, with the listener attached before playback.
     */
    internal fun startSound(filename: String, completeListener: MediaPlayer.OnCompletionListener) {
        if (player.isPlaying) {
            return
        }
        player.reset()
        var afd: AssetFileDescriptor? = null
        try {
            afd = App.instance.resources.assets.openFd(filename)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            // An asset inside the APK is addressed by offset and length within a shared file, and
            // the descriptor can be closed as soon as setDataSource has returned.
            player.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            player.setOnCompletionListener(completeListener)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            player.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        player.start()
    }

    // Scales the red point with the current microphone volume
    private fun handleVolume(volume: Int) {
        // Example: volume 16384 gives 16384 / 32768 + 1 = 1.5, so the point grows by half; 8 is
        // the cap.
        val scale = min(8.0, volume / MAX_RECORD_AMPLITUDE + 1.0).toFloat()
        // A 100 ms animation matches the timer's tick interval, so each update ends about when the
        // next one begins.
        _binding?.redPoint?.animate()?.scaleX(scale)?.scaleY(scale)?.setInterpolator(interpolator)
            ?.setDuration(
            VOLUME_UPDATE_DURATION)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops recording before the binding is cleared, so no tick runs against a destroyed view.
        disableRecording()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any sound still playing when the user leaves, and frees the native player.
        player.release()
    }

    companion object {
        private const val MAX_RECORD_AMPLITUDE = 32768.0
        private val TAG = MainActivity::class.java.name

        private const val VOLUME_UPDATE_DURATION = 100L
        private val interpolator = OvershootInterpolator()
    }
}
