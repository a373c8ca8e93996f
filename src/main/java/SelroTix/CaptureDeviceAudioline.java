/*
 * Records mono 16-bit signed big-endian PCM at 44100 Hz from the system audio input through Java
 * Sound. openDevice builds the format and opens a matching line. captureData starts the line,
 * reads one block, converts it to floats and stops the line again. captureData depends on the
 * format and line set by openDevice.
 */
package SelroTix;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Capture device derived from CaptureDevice to handle the system audio
 * recording line like microphone and line in.
 * 
 * Uses javasound.
 * 
 * 
 */
public class CaptureDeviceAudioline extends CaptureDevice {
	public static CaptureDeviceAudioline instance = new CaptureDeviceAudioline();

	// general line properties
	private AudioFormat format;
	private DataLine.Info info;
	private TargetDataLine line;

	// some properties for the audioline
	private long sampleRate = 44100L;
	private int sampleSizeInBits = 16;
	private int channels = 1; // 1 for mono, 2 for stereo
	private boolean bigEndian = true; // only for samplesize of 16 or 32
	private AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;

	@Override
	public void openDevice() {
		deviceSerial = "AUDIO";
		// calculate framesize in bytes = (bits/8)*channels
		int framesize = (sampleSizeInBits / 8) * channels;
		// One channel of 16 bits gives a frame of (16/8)*1 = 2 bytes, and the frame rate is set to
		// the sample rate.
		format = new AudioFormat(encoding, sampleRate, sampleSizeInBits,
				channels, framesize, sampleRate, bigEndian);
		info = new DataLine.Info(TargetDataLine.class, format); // format is an
		// AudioFormat
		// object

		// check if it is up for supported
		if (!AudioSystem.isLineSupported(info)) {
			Tracer.trace("AudioCapture", "ERR: Line matching " + info
					+ " not supported.");
			// With no supporting line, opened is not set, captureData returns null, and
			// closeDevice does nothing.
			line = null;
		} else {
			try {
				line = (TargetDataLine) AudioSystem.getLine(info);
				line.open(format, line.getBufferSize());
				Tracer.trace("AudioCapture", "Line opened: " + info);
				opened = true;
			} catch (LineUnavailableException ex) {
				Tracer.trace("AudioCapture", "ERR: Unable to open the line: "
						+ ex);
				return;
			} catch (SecurityException ex) {
				Tracer.trace("AudioCapture", "ERR: " + ex.toString());
				return;
			} catch (Exception ex) {
				Tracer.trace("AudioCapture", "ERR: " + ex.toString());
				return;
			}
		}
	}

	@Override
	public void closeDevice() {
		if (null != line) {
			Tracer.trace("CaptureDeviceAudioline", "unit closed");
			line.stop();
			line.close();
			opened = false;
		}
	}

	@Override
	public float[] captureData() {
		float[] data = null;
		try {
			int bytesPerFrame = format.getFrameSize();
			// Reads an eighth of the line buffer in whole frames: an 8000-byte buffer gives
			// (8000/8)*2 = 2000 bytes, or 1000 samples.
			int numBytes = (line.getBufferSize() / 8) * bytesPerFrame;
			byte[] audioBytes = new byte[numBytes];
			int numDataPoints = Math.min(4096, audioBytes.length / 2);
			data = new float[numDataPoints];

			line.start();

			// read the data from the line
			if ((line.read(audioBytes, 0, numBytes)) != -1) {
				// Only the 16-bit big-endian layout set by openDevice is decoded; any other layout
				// leaves the array all zeros.
				if (format.getSampleSizeInBits() == 16) {
					if (format.isBigEndian()) {
						// The signed high byte and the unsigned low byte form -32768..32767, and
						// scaling by 4/32768 maps this to -4..about 4; for example, bytes
						// 0x40,0x00 give 16384, which becomes 2.0.
						for (int i = 0; i < numDataPoints; i++)
							data[i] = 4 * (((audioBytes[2 * i] << 8) | (0xff & audioBytes[2 * i + 1])) / 32768.0f);
					} else {
						Tracer
								.trace("AudioCapture",
										"captureData(): ERR: Bigendian Expected.");
					}
				} else {
					Tracer.trace("AudioCapture",
							"captureData(): ERR: Samplesize 16 bit exected.");
				}
			}

			line.stop();
		} catch (Exception e) {
			Tracer.trace("AudioCapture", "captureData(): ERR: " + e.toString());
		}
		return data;
	}

	@Override
	public long getSamplerate() {
		return sampleRate;
	}
}
