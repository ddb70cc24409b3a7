/*
 * Exercises NativeAudioRecorder against Robolectric's MediaRecorder, which writes no audio, so
 * each test writes or creates the output file itself between start and stop. Stop returns the path
 * only for a non-empty file, and cancel deletes the file. A nested shadow makes
 * MediaRecorder.stop() throw, to check that a failed stop still ends recording.
 */
package com.valmelix.pomi_inspection_app

import android.media.MediaRecorder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

@RunWith(RobolectricTestRunner::class)
class NativeAudioRecorderTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test gets a fresh recorder, since JUnit creates a new instance of the test class for
     * every test method.
     */
    private val recorder = NativeAudioRecorder(app)

    @Test
    fun recordsVoiceNoteIntoCache() {
        val path = recorder.startRecording()!!
        val file = File(path)
        assertEquals(app.cacheDir.absolutePath, file.parent)
        // The expected name is defect_audio_ plus digits plus .m4a, so defect_audio_42.m4a
        // matches.
        assertTrue(file.name, file.name.matches(Regex("defect_audio_\\d+\\.m4a")))
        assertTrue(recorder.isRecording())

        // Robolectric's MediaRecorder writes nothing, so the test writes the microphone's bytes.
        file.writeBytes(byteArrayOf(1, 2, 3))
        assertEquals(path, recorder.stopRecording())
        assertTrue(file.exists())
        assertFalse(recorder.isRecording())
    }

    @Test
    fun cancelDeletesRecording() {
        val file = File(recorder.startRecording()!!)
        file.writeBytes(byteArrayOf(1, 2, 3))
        recorder.cancelRecording()
        assertFalse(file.exists())
        assertFalse(recorder.isRecording())
        assertNull(recorder.stopRecording())
    }

    @Test
    fun stopFailsWithoutStartOrAudio() {
        assertNull(recorder.stopRecording())

        val empty = File(recorder.startRecording()!!)
        empty.createNewFile()
        // A zero-length file counts as no audio: stop returns null and leaves the file in place,
        // yet recording still ends.
        assertNull(recorder.stopRecording())
        assertTrue(empty.exists())
        assertFalse(recorder.isRecording())

        empty.delete()
        recorder.startRecording()!!
        assertNull(recorder.stopRecording())
        assertFalse(recorder.isRecording())
    }

    /** A device's MediaRecorder throws from stop() when no audio was captured yet. */
    @Implements(MediaRecorder::class)
    class ShadowNoAudioMediaRecorder : ShadowMediaRecorder() {
        @Implementation
        override fun stop(): Unit = throw RuntimeException("stop failed")
    }

    @Test
    @Config(shadows = [ShadowNoAudioMediaRecorder::class])
    fun failedStopStillEndsRecording() {
        File(recorder.startRecording()!!).writeBytes(byteArrayOf(1, 2, 3))
        // The throwing stop makes stopRecording return null even though the file holds bytes, and
        // a second stop also returns null.
        assertNull(recorder.stopRecording())
        assertFalse(recorder.isRecording())
        assertNull(recorder.stopRecording())

        // Recording can start again after the failed stop, and cancel still deletes the new file.
        val file = File(recorder.startRecording()!!)
        file.writeBytes(byteArrayOf(1, 2, 3))
        recorder.cancelRecording()
        assertFalse(file.exists())
        assertFalse(recorder.isRecording())
    }
}
