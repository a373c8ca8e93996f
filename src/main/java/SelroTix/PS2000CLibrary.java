/*
 * Declares the C functions of the ps2000 oscilloscope driver for JNA, which binds each method to
 * the native symbol of the same name and converts the short, int, float and byte[] arguments.
 * IntByReference and ShortByReference arguments receive values that the driver writes back. The
 * nested enums hold constants that the calling code passes to these functions as numbers.
 */
package SelroTix;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * JNA binding of the PicoScope 2000 driver library ps2000 (libps2000.so / PS2000.dll), with the
 * functions CaptureDevicePicoscope calls. The enums' ordinals are the driver's values.
 */
public interface PS2000CLibrary extends Library {
	/**
	 * Native.load runs when the interface is initialised, that is, the first time INSTANCE is
	 * used. It throws UnsatisfiedLinkError if the library can't be found, so only code that
	 * touches INSTANCE needs the driver installed.
	 */
	PS2000CLibrary INSTANCE = Native.load("ps2000", PS2000CLibrary.class);

	enum PS2000Channel { PS2000_CHANNEL_A, PS2000_CHANNEL_B }

	enum PS2000Range { PS2000_10MV, PS2000_20MV, PS2000_50MV, PS2000_100MV, PS2000_200MV, PS2000_500MV,
		PS2000_1V, PS2000_2V, PS2000_5V, PS2000_10V, PS2000_20V, PS2000_50V }

	enum PS2000WaveType { PS2000_SINE, PS2000_SQUARE, PS2000_TRIANGLE, PS2000_RAMPUP, PS2000_RAMPDOWN,
		PS2000_DC_VOLTAGE }

	enum PS2000SweepType { PS2000_UP, PS2000_DOWN, PS2000_UPDOWN, PS2000_DOWNUP }

	short ps2000_open_unit();

	short ps2000_get_unit_info(short handle, byte[] string, short string_length, short line);

	short ps2000_set_channel(short handle, short channel, short enabled, short dc, short range);

	/**
	 * time_interval, time_units and max_samples are out-parameters that the driver fills.
	 */
	short ps2000_get_timebase(short handle, short timebase, int no_of_samples, IntByReference time_interval,
			ShortByReference time_units, short oversample, IntByReference max_samples);

	short ps2000_set_sig_gen_built_in(short handle, int offsetVoltage, int pkToPk, int waveType,
			float startFrequency, float stopFrequency, float increment, float dwellTime, int sweepType,
			int sweeps);

	short ps2000_close_unit(short handle);

	short ps2000_run_block(short handle, int no_of_values, short timebase, short oversample,
			IntByReference time_indisposed_ms);

	short ps2000_ready(short handle);

	/**
	 * The sample buffers are JNA Pointers, so the driver writes into memory the caller provides.
	 */
	int ps2000_get_times_and_values(short handle, Pointer times, Pointer buffer_a, Pointer buffer_b,
			Pointer buffer_c, Pointer buffer_d, ShortByReference overflow, short time_units, int no_of_values);
}
