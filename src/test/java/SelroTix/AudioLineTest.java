/*
 * Checks the audio line capture source in two ordered steps. The first runs without the
 * selrotix.audio.file property: capture fails and the recorded point is not acquired. The second
 * writes a one-second 1 kHz WAV tone to disk and names it through that property. The order
 * annotation makes sure the property is still cleared when the first test runs.
 */
package SelroTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The audio line source, run against the stand-in capture line of stubs/audio. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AudioLineTest {

    @Test
    @Order(1)
    void withoutALineTheRecordButtonRefuses() throws Exception {
        System.clearProperty("selrotix.audio.file");
        MainFrame f = TestSupport.start();
        TestSupport.command("new file");
        TestSupport.run(() -> f.optPanel.audioSrc.doClick());
        OscilloscopeTest.liveFrame();
        // The live frame tried to capture. Without a line the point is marked invalid, and the
        // trace reports the format as not supported.
        assertFalse(MessAreal.getCurrentReihe().getCurrentPunkt().isDataValid());
        assertTrue(OscilloscopeTest.trace().contains("not supported"));

        // Recording an invalid point leaves it unacquired and the row at one point. The source
        // buttons stay enabled because nothing was recorded.
        MeasuringTest.record(f, 1);
        assertTrue(OscilloscopeTest.trace().contains(MainFrame.msgs.getString("OptionPanel.point_data_not_valid")));
        assertFalse(MessAreal.getCurrentReihe().getCurrentPunkt().acquired);
        assertEquals(1, MessAreal.getCurrentReihe().countPoints());
        assertTrue(f.optPanel.demoSrc.isEnabled());
    }

    @Test
    @Order(2)
    void recordATone() throws Exception {
        int hz = 1000;
        File tone = new File("tone.wav");
        // One second of 16-bit mono samples at 44100 Hz with amplitude 6000, stored little-endian,
        // low byte first, as the AudioFormat below declares.
        byte[] pcm = new byte[44100 * 2];
        for (int i = 0; i < 44100; i++) {
            short s = (short) Math.round(6000 * Math.sin(2 * Math.PI * hz * i / 44100.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 44100),
                AudioFileFormat.Type.WAVE, tone);
        System.setProperty("selrotix.audio.file", tone.getAbsolutePath());

        MessPunkt p = MeasuringTest.recordOnePointFrom(o -> o.audioSrc);
        // The peak bin is 1000 * 4096 / 44100 = 92.9, which rounds to 93. The fRange of 22050 is
        // half the sample rate.
        assertEquals(Math.round(hz * 4096 / 44100.0), TestSupport.peak(p));
        assertEquals(22050.0, p.fRange);

        // recording from another source closes the line
        MeasuringTest.recordOnePointFrom(o -> o.demoSrc);
        // The line field is private, so it is read by reflection to check that switching to the
        // demo source closed it.
        java.lang.reflect.Field line = CaptureDeviceAudioline.class.getDeclaredField("line");
        line.setAccessible(true);
        assertFalse(((javax.sound.sampled.Line) line.get(CaptureDeviceAudioline.instance)).isOpen());
        tone.delete();
    }
}
