package com.valmelix.pomi_inspection_app

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import java.io.File

/**
 * Native Android audio recorder using MediaRecorder with m4a/AAC format.
 */
class NativeAudioRecorder(private val context: Context) {

    companion object {
        private const val TAG = "NativeAudioRecorder"
    }

    private var mediaRecorder: MediaRecorder? = null
    private var outputFilePath: String? = null
    /**
     * True only between a successful start() and the next stop or cancel.
     */
    private var isRecording = false

    /**
     * Start recording audio in m4a/AAC format
     * @return Path to the recording file, or null if recording could not be started
     */
    fun startRecording(): String? {
        try {
            Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Starting recording...")
            
            // Generate output file path
            val timestamp = System.currentTimeMillis()
            val cacheDir = context.cacheDir
            // Millisecond timestamp names the file, so two starts within the same millisecond
            // would share one path. Android may clear the cache directory on its own.
            outputFilePath = File(cacheDir, "defect_audio_$timestamp.m4a").absolutePath
            
            Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Output path: $outputFilePath")
            
            // Initialize MediaRecorder
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Using Android 12+ MediaRecorder")
                // The Context constructor exists only from API 31; older devices must use the
                // deprecated no-argument one.
                MediaRecorder(context)
            } else {
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Using legacy MediaRecorder")
                @Suppress("DEPRECATION")
                MediaRecorder()
            }
            
            mediaRecorder?.apply {
                // SOURCE: Microphone
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Setting audio source: MIC")
                // MediaRecorder enforces this order: source, then output format, then encoder,
                // rates and file, then prepare, then start. Reordering throws
                // IllegalStateException.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                
                // FORMAT: MP4 container
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Setting output format: MPEG_4")
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                
                // ENCODER: AAC
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Setting audio encoder: AAC")
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                
                // QUALITY: 128kbps
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Setting audio quality")
                // 128000 bits per second is about 16 KB of audio per second, so one minute is
                // roughly 960 KB.
                setAudioEncodingBitRate(128000)  // 128 kbps
                setAudioSamplingRate(44100)      // 44.1 kHz
                
                // OUTPUT: Save to file
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Setting output file: $outputFilePath")
                setOutputFile(outputFilePath)
                
                // Prepare
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Preparing recorder...")
                prepare()
                
                // Start recording
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Starting recorder...")
                start()
            }
            
            // Reached only if start() returned; any earlier exception leaves this false.
            isRecording = true
            Log.d(TAG, "\u2705 [NATIVE] Recording started successfully!")
            Log.d(TAG, "\u2705 [NATIVE] File will be saved to: $outputFilePath")
            
            return outputFilePath
            
        } catch (e: Exception) {
            Log.e(TAG, "\u274C [NATIVE] Failed to start recording", e)
            Log.e(TAG, "\u274C [NATIVE] Error details: ${e.message}")
            Log.e(TAG, "\u274C [NATIVE] Stack trace: ${e.stackTraceToString()}")
            // Releases a recorder that failed partway through setup.
            cleanup()
            return null
        }
    }

    /**
     * Stop recording and return file path
     * @return Path to the recorded m4a file
     */
    fun stopRecording(): String? {
        try {
            // Calling stop() on a recorder that never started would throw, so this returns null
            // instead.
            if (!isRecording) {
                Log.w(TAG, "\u26A0\uFE0F [NATIVE] Not recording, nothing to stop")
                return null
            }
            
            Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Stopping recording...")
            
            mediaRecorder?.apply {
                // stop() throws if no audio data was captured, for example when called right after
                // start. The catch below then ends the recording and returns null.
                stop()
                Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Recorder stopped")
            }
            
            // Cleared before the file checks, so a missing or empty file still leaves the state
            // idle.
            isRecording = false
            
            // Verify file exists
            val file = outputFilePath?.let { File(it) }
            if (file != null && file.exists()) {
                val fileSize = file.length()
                Log.d(TAG, "\u2705 [NATIVE] Recording saved successfully!")
                Log.d(TAG, "\uD83D\uDCC1 [NATIVE] File: $outputFilePath")
                // Integer division, so 1500 bytes logs as 1 KB.
                Log.d(TAG, "\uD83D\uDCC1 [NATIVE] Size: $fileSize bytes (${fileSize / 1024} KB)")
                
                // A zero-byte file counts as failure and returns null; the file is not deleted.
                if (fileSize > 0) {
                    return outputFilePath
                } else {
                    Log.e(TAG, "\u274C [NATIVE] File is empty (0 bytes)")
                    return null
                }
            } else {
                Log.e(TAG, "\u274C [NATIVE] Recording file does not exist: $outputFilePath")
                return null
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "\u274C [NATIVE] Failed to stop recording", e)
            isRecording = false
            return null
        } finally {
            // Runs on every path, so each new recording gets a fresh recorder.
            cleanup()
        }
    }

    /**
     * Cancel recording and delete file
     */
    fun cancelRecording() {
        try {
            Log.d(TAG, "\uD83C\uDFA4 [NATIVE] Cancelling recording...")
            
            if (isRecording) {
                // Only a started recorder may be stopped. stop() throws if no audio data was
                // captured; the file is still deleted below.
                try {
                    mediaRecorder?.stop()
                } catch (e: Exception) {
                    Log.e(TAG, "\u274C [NATIVE] Error stopping cancelled recording", e)
                }
                isRecording = false
            }
            
            // Delete file if it exists
            outputFilePath?.let { path ->
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                    Log.d(TAG, "\uD83D\uDDD1\uFE0F [NATIVE] Deleted cancelled recording")
                }
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "\u274C [NATIVE] Error cancelling recording", e)
        } finally {
            cleanup()
        }
    }

    /**
     * Clean up resources
     */
    private fun cleanup() {
        try {
            mediaRecorder?.release()
            // Nulling the field makes later calls through ?. skip the released instance.
            mediaRecorder = null
            Log.d(TAG, "\uD83E\uDDF9 [NATIVE] Recorder resources released")
        } catch (e: Exception) {
            Log.e(TAG, "\u274C [NATIVE] Error releasing recorder", e)
        }
    }

    /**
     * Check if currently recording
     */
    fun isRecording(): Boolean = isRecording
}
