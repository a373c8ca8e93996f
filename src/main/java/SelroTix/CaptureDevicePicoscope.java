/*
 * Drives a PicoScope 2000-series unit through the native PS2000 library via JNA. openDevice opens
 * the unit and reads its serial. It then sets channel A to the range from MainFrame.areal and
 * channel B to 1 V DC, finds an accepted timebase and starts a built-in 5 kHz sine. captureData
 * runs one 4096-sample block with that timebase and returns channel A as floats. The handle,
 * timebase and time unit from openDevice are shared with captureData, and every configuration
 * failure closes the unit.
 */
package SelroTix;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Capture device derived from CaptureDevice to handle the picoscop 2000 series
 * 
 * The timebase starts at 12 and is increased until the device accepts it.
 */
public class CaptureDevicePicoscope extends CaptureDevice {

	public static CaptureDevicePicoscope instance = new CaptureDevicePicoscope();

	/**
	 * Positive only while a unit is open; closeDevice resets it to 0, and captureData checks it.
	 */
	private short handle = 0;
	/**
	 * Where the timebase search starts; openDevice leaves the accepted value here, so a later open
	 * resumes from it instead of from 12.
	 */
	private short timebase = 12;
	private int numberOfSamples = 4096;
	private short oversample = 1;
	private IntByReference timeIntervalIbr = null;
	private ShortByReference timeUnitsSbr = null;
	private IntByReference maxSamplesIbr = null;

	private final String[] infoDescription = { "Driver Version",
			"USB Version", "Hardware Version", "Variant", "Batch/Serial",
			"Cal Date", "Error Code", "Kernel Driver" };

	/**
	 * getSerial reads this private field, which is separate from the inherited deviceSerial of the
	 * same name.
	 */
	private String deviceSerial = "";

	public String getSerial() {
		// The first call opens and closes the unit only to read the serial; after a failed open
		// the value is "-1", so no further open is tried.
		if ("" == deviceSerial) {
			openDevice();
			closeDevice();
		}
		return deviceSerial;
	}

	@Override
	public void openDevice() {
		int i = 0;
		Tracer.trace("PicoscopeCapture", "Opening PicoScope 2000 Series device ...");

		// Open unit
		handle = PS2000CLibrary.INSTANCE.ps2000_open_unit();

		Tracer.trace("PicoscopeCapture", "Handle: " + handle);
		if (handle > 0) {
			opened = true;

			byte[] info = new byte[80];
			for (i = 0; i < infoDescription.length; i++) {
				PS2000CLibrary.INSTANCE.ps2000_get_unit_info(handle, info, (short) info.length,
						(short) i);
				if (i != 6) { // the error code entry is not traced
					Tracer.trace("PicoscopeCapture", infoDescription[i] + ": \t"
							+ Native.toString(info));
                                        if (infoDescription[i]=="Batch/Serial")
                                            deviceSerial = Native.toString(info);
				}
			}

			// Set Channel A: configured range, AC
			// Set Channel B: Range 1V, DC
			short channel = (short) PS2000CLibrary.PS2000Channel.PS2000_CHANNEL_A.ordinal();
			short enabled = 1;
			short dc = 1;
			short range = (short) PS2000CLibrary.PS2000Range.PS2000_1V.ordinal();

			// 0 is passed in the coupling position, so channel A is AC coupled; the trace shows AC
			// because 0 differs from dc = 1.
			short analogOffset = 0; // AC Coupling
			short vRange = MainFrame.areal.vRange;
                        if (PS2000CLibrary.INSTANCE.ps2000_set_channel(handle, channel, enabled, analogOffset,
					vRange) == 0) {
				Tracer.trace("PicoscopeCapture", "ERROR: ps2000_set_channel: Error setting channel A.");
				closeDevice();
				return;
			} else {
				Tracer
						.trace(
								"PicoscopeCapture",
								"ps2000_set_channel: setting channel A: VRange: "
                                                                        +MainFrame.msgs.getString("OptionPanel.validVoltRangeDescr." + vRange)
										+ ", Coupling: "
										+ (analogOffset == dc ?
										        "DC" : "AC"));
			}
			channel = (short) PS2000CLibrary.PS2000Channel.PS2000_CHANNEL_B.ordinal();
			dc = 1;
			enabled = 1;
			if (PS2000CLibrary.INSTANCE.ps2000_set_channel(handle, channel, enabled, dc, range) == 0) {
				Tracer.trace("PicoscopeCapture", "ERROR: ps2000_set_channel: Error setting channel B.");
				closeDevice();
				return;
			}

			// Find the first usable timebase
			timeIntervalIbr = new IntByReference(0);
			timeUnitsSbr = new ShortByReference((short) 0);
			maxSamplesIbr = new IntByReference(0);
			short ok;
			// Each rejected timebase is replaced by the next one until the driver accepts one for
			// 4096 samples; that accepted call also fills the interval, time unit and maximum
			// sample count.
			do {
				ok = PS2000CLibrary.INSTANCE.ps2000_get_timebase(handle, timebase, numberOfSamples,
						timeIntervalIbr, timeUnitsSbr, oversample, maxSamplesIbr);
				if (ok == 0) {
					// Timebase cannot be used, try the next one
                                        timebase++;
				}
			} while (ok == 0);

			Tracer
					.trace(
							"PicoscopeCapture",
                                                        "Timebase: " + timebase +
							"\t Time interval: " +
                                                                timeIntervalIbr
									.getValue()
									+ " ns \t" +
                                                                " Max Samples: "
									+ maxSamplesIbr.getValue());

			int offsetVoltage = 0;
			// 500000 microvolts is 0.5 V peak to peak; equal start and stop frequencies with zero
			// increment and dwell give a steady 5 kHz sine.
			int pkToPk = 500000; // peak to peak voltage in microvolt
			int waveType = PS2000CLibrary.PS2000WaveType.PS2000_SINE.ordinal();
			float startFrequency = 5000;
			float stopFrequency = 5000;
			float increment = 0;
			float dwellTime = 0;
			int sweepType = PS2000CLibrary.PS2000SweepType.PS2000_UP.ordinal();
                        if (PS2000CLibrary.INSTANCE.ps2000_set_sig_gen_built_in(handle, offsetVoltage, pkToPk,
					waveType, startFrequency, stopFrequency, increment, dwellTime,
					sweepType, 0) == 0) {
				Tracer
						.trace(
								"PicoscopeCapture",
								"ERROR: ps2000_set_sig_gen_built_in: A parameter is out of range.");
				closeDevice();
				return;
			}
		} else {
			deviceSerial="-1";
			Tracer.trace("PicoscopeCapture", "Unable to open device.");
		}
	}

	@Override
	public void closeDevice() {
		// getSerial also calls this after a failed open, with handle 0; resetting the handle makes
		// captureData return null until the next successful open.
		PS2000CLibrary.INSTANCE.ps2000_close_unit(handle);
		Tracer.trace("PicoscopeCapture", "unit closed");
		handle = 0;
		opened = false;
	}

	@Override
	public float[] captureData() {
		float[] data = null;
		if (handle > 0) {
			int i = 0;

			// Starting the aquisition
			IntByReference timeIndisposed = new IntByReference(0);
                        // Uses the sample count and the timebase found in openDevice; a rejected
                        // parameter closes the unit and returns null.
                        if (PS2000CLibrary.INSTANCE.ps2000_run_block(handle, numberOfSamples, timebase,
					oversample, timeIndisposed) == 0) {
				Tracer
						.trace(
								"PicoscopeCapture",
								"ps2000_run_block: A parameter is out of range.");
				closeDevice();
				return data;
			}

			// Waiting for any data
			short ready = 0;
			// Polls every 5 ms until the state is nonzero; a negative state ends the loop but
			// skips reading, so null is returned. An interrupt closes the unit.
			while (ready == 0) {
				ready = PS2000CLibrary.INSTANCE.ps2000_ready(handle);
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
					closeDevice();
					return data;
				}
			}
			if (ready > 0) {
				// Each buffer holds numberOfSamples native ints or shorts; only the times and
				// channel A buffers are passed, so the other channels are not read.
				Memory timesMemory = new Memory(numberOfSamples
						* Native.getNativeSize(int.class));
				Memory bufferChA = new Memory(numberOfSamples
						* Native.getNativeSize(short.class));
				Memory bufferChB = new Memory(numberOfSamples
						* Native.getNativeSize(short.class));
				ShortByReference overflow = new ShortByReference((short) 0);
				int retrievedNumberOfSamples = PS2000CLibrary.INSTANCE.ps2000_get_times_and_values(
						handle, timesMemory, bufferChA, null, null, null, overflow, timeUnitsSbr
								.getValue(), numberOfSamples);

				if (retrievedNumberOfSamples > 0) {
					int[] times = timesMemory.getIntArray(0,
							retrievedNumberOfSamples);
					short[] A = bufferChA.getShortArray(0,
							retrievedNumberOfSamples);
                                        // No data from channel B is needed

					data = new float[retrievedNumberOfSamples];
					for (i = 0; i < A.length; i++) {
                                                // Divides by 32768, so -32768 becomes -1.0 and 16384
                                                // becomes 0.5.
                                                data[i] = A[i] / 32768.0f;
					}

				} else {
					Tracer
							.trace("PicoscopeCapture",
									"ps2000_get_times_and_values: No samples collected.");
				}
			}
		}

		return data;
	}

	@Override
	public long getSamplerate() {
                return 48828;
	}
}
