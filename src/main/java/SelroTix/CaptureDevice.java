package SelroTix;

/**
 * Abstract base class for all recording devices, like picoscope or audio line.
 * 
 * 
 */
public abstract class CaptureDevice {
	public boolean opened = false;

	protected String deviceSerial;

	/**
	 * Maps [min, max] linearly onto [-1, 1], in place. With min 0 and max 10, the value 5 becomes
	 * 0 and 10 becomes 1. min and max must differ.
	 */
	public void normalize(float[] data, float min, float max) {
		for (int i = 0; i < data.length; i++) {
			// normalisieren
			data[i] = 2 * (((data[i] - min) / (max - min))) - 1;
		}
	}

	/**
	 * Returns the serial number of the device
	 * 
	 * @return the device serial
	 */
	public String getDeviceSerial() {
		return deviceSerial;
	}

	abstract public void openDevice();

	abstract public void closeDevice();

	abstract public float[] captureData();

	abstract public long getSamplerate();
}
