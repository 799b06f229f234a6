package com.quadalor.dogtranslator

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.math.abs
import kotlin.math.max

/**
 * Records the microphone for SecondFragment, which calls start only once RECORD_AUDIO is granted.
 * The buffer holds 200 ms, more than the 100 ms between two reads of volume.
 */
class RecordController(context: Context) {

    private var audioRecord: AudioRecord? = null
    private val bufferSize = max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), SAMPLE_RATE / 5 * 2)
    private val samples = ShortArray(bufferSize / 2)

    val isAudioRecording: Boolean get() = audioRecord != null

    /**
     * The loudest sample recorded since the last read, from 0 to 32767; 0 when not recording.
     */
    val volume: Int
        get() {
            val read = audioRecord?.read(samples, 0, samples.size, AudioRecord.READ_NON_BLOCKING) ?: 0
            var loudest = 0
            for (i in 0 until read) loudest = max(loudest, abs(samples[i].toInt()))
            return loudest.coerceAtMost(Short.MAX_VALUE.toInt())
        }

    @SuppressLint("MissingPermission")
    fun start() {
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
            .apply { startRecording() }
    }

    fun stop() {
        audioRecord?.run {
            stop()
            release()
        }
        audioRecord = null
    }

    companion object {
        private const val SAMPLE_RATE = 8000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
    }
}
