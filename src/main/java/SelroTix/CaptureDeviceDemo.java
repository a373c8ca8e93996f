package SelroTix;

/**
 * Capture device derived from CaptureDevice to handle a demo mode, where a
 * simple sine wave is returned as data
 * 
 * 
 */
public class CaptureDeviceDemo extends CaptureDevice {
	public static CaptureDeviceDemo instance = new CaptureDeviceDemo();
	private long sampleRate = 44100L;

	@Override
	public void openDevice() {
		deviceSerial = "DEMO";
		opened = true;
	}

	@Override
	public void closeDevice() {
		Tracer.trace("CaptureDeviceDemo", "unit closed");
		opened = false;
	}

	@Override
	public float[] captureData() {
		int numberOfSamples = 4096;
		float[] data = new float[numberOfSamples];
		// 4096 samples cover just under horizontalschnitttiefe full periods. A value of 10 yields
		// about 10 sine cycles in [-1, 1].
		double theta = 0.99999 * MainFrame.areal.horizontalschnitttiefe*2.0 * Math.PI / numberOfSamples;
		for (int i = 0; i < numberOfSamples; i++) {
			data[i] = (float) Math.sin(theta * i);
		}
		return data;
	}

	@Override
	public long getSamplerate() {
		return sampleRate;
	}
}
