/*
 * Loads colour tables once at class initialization and builds 8-bit indexed colour models from
 * them. readMaps fills colorValues with 256 RGB entries per name. getMap writes one table,
 * optionally inverted and cyclically shifted, into the shared red, green, blue and alpha arrays,
 * which each call overwrites. It then sets entry 0 to nullColor and builds an IndexColorModel.
 * mapValue derives one channel value from control points.
 */
package SelroTix;

import java.awt.Color;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;

public class ColorMap {
	/**
	 * Modes for mapValue; any value other than INTERPOLATE gives steps.
	 */
	final static int INTERPOLATE = 0;
	final static int STEP = 1;

	static Color nullColor = new Color(0, 255, 0, 255);

	//
	// 0 -> interpolation or step 1 -> r 2 -> g 3 -> b
	//
	static int[][][] maps = {
			{
					{ 0 },
					{ 255, 0, 0, 127, 0, 127, 255, 204, 204, 255 },
					{ 255, 0, 0, 255, 255, 127, 255, 153, 76, 0 },
					{ 255, 127, 255, 127, 0, 0, 0, 0, 0, 0 } },

			{
					{ 1 },
					{ 255, 0, 0, 127, 0, 127, 255, 204, 204, 255, 255 },
					{ 255, 0, 0, 255, 255, 127, 255, 153, 76, 0, 0 },
					{ 255, 127, 255, 127, 0, 0, 0, 0, 0, 0, 0 } },

			{ { 1 }, { 255, 127, 0, 0, 255, 255, 255 },
					{ 255, 127, 0, 255, 255, 0, 0 },
					{ 255, 255, 255, 0, 0, 0, 0 } },

			{ { 0 }, { 255, 127, 0, 0, 255, 255, 255 },
					{ 255, 127, 0, 255, 255, 0, 0 },
					{ 255, 255, 255, 0, 0, 0, 0 } },

			{ { 1 }, { 255, 127, 0, 0 }, { 255, 127, 0, 0 },
					{ 255, 127, 0, 0 } },

			{ { 1 }, { 255, 223, 191, 159, 127, 95, 63, 31, 0, 0 },
					{ 255, 223, 191, 159, 127, 95, 63, 31, 0, 0 },
					{ 255, 223, 191, 159, 127, 95, 63, 31, 0, 0 } },

			{ { 0 }, { 255, 0 }, { 255, 0 }, { 255, 0 } },

			{ { 0 }, { 255, 0 }, { 255, 0 }, { 255, 0 } },

			{ { 0 }, { 0, 255 }, { 0, 255 }, { 0, 255 } }, };

	/**
	 * Position gives the map number for getMap and the resource file maps/<name>.act; the length
	 * sets numberOfMaps.
	 */
	final static String[] mapnames = { "graustufen", "schwarzerkoerper",
			"spektrum", "system-win", "system-mac", "ei310ak2", "tet_duo",
			"jakub", "fox", "atari" };

	final static int numberOfMaps = mapnames.length;

	/**
	 * Indexed by map, then channel (0 red, 1 green, 2 blue), then palette entry.
	 */
	static byte[][][] colorValues = new byte[numberOfMaps][3][256];

	static byte[] red = new byte[256];
	static byte[] green = new byte[256];
	static byte[] blue = new byte[256];
	static byte[] alpha = new byte[256];

	static {
		Start.s.setStatus("Initialisiere Colormaps ");

		readMaps();

		Start.s.setStatus("Initialisiere Colormaps: fertig!");
	}

	static byte mapValue(int index, int mappingMode, int[] values) {
		// Control points are spread evenly over 0..255: with 10 values, step = 255/9 ≈ 28.33, so
		// index 100 falls in segment i = 3.
		double step = 255.0 / (values.length - 1);
		int i = (int) Math.floor((index / (step)));

		double erg;
		if (i + 1 >= values.length) {
			erg = values[values.length - 1];
		} else {
			// transformieren
			if (INTERPOLATE == mappingMode) {
				// For values[3] = 127, values[4] = 0 and index 100, this gives 127 + (100 -
				// 85)*(-127)/28.33 ≈ 59.8, which rounds to 60; step mode gives 127.
				erg = values[i] + (index - (i * step))
						* (values[i + 1] - values[i]) / (step);
			} else {
				erg = values[i];
			}

		}

		// Clamped to 0..255 before the byte cast, which keeps the unsigned 8-bit pattern.
		if (erg < 0) {
			Tracer.trace("Farbe:", "erg=" + erg + " idx= " + index + " step = "
					+ step + " i=" + i);
			erg = 0;
		}
		if (erg > 255) {
			Tracer.trace("Farbe:", "erg=" + erg + " idx= " + index + " step = "
					+ step + " i=" + i);
			erg = 255;
		}

		return (byte) Math.round(erg);
	}

	/**
	 * get the name of a colormap
	 * 
	 * @param i index of the colormap
	 * @return name of the colormap
	 */
	public static String getModelName(int i) {
		return mapnames[i];
	}

	public static IndexColorModel getMap(int mapNumber, boolean inverted,
			int colorshift) {
		if (mapNumber >= numberOfMaps) {
			Tracer.trace("ColorMap", "ColorMap nicht vorhanden: " + mapNumber);
			mapNumber = numberOfMaps - 1;
			Tracer.trace("ColorMap", "benutze stattdessen " + mapNumber);
		} else if (mapNumber < 0) {
			Tracer.trace("ColorMap", "ColorMap nicht vorhanden: " + mapNumber);
			mapNumber = 0;
			Tracer.trace("ColorMap", "benutze stattdessen " + mapNumber);
		}

		// mit shift verschieben und eventuell wrappen

		for (int i = 0; i < 256; i++) {
			int idx;
			if (inverted) {
				// Inverted with shift 10, entry 0 reads source 245; not inverted, entry 250 reads
				// 260, which wraps to 4. The +256 before the modulo keeps idx in range down to
				// -256.
				idx = (255 - (i + colorshift));
			} else {
				idx = (i + colorshift);
			}

			//  the wrapping!
			idx = (idx + 256) % 256;

			red[i] = colorValues[mapNumber][0][idx];
			green[i] = colorValues[mapNumber][1][idx];
			blue[i] = colorValues[mapNumber][2][idx];
			alpha[i] = (byte) 255;
		}

		// Entry 0 is always the opaque nullColor, whatever the map, inversion or shift.
		alpha[0] = (byte) nullColor.getAlpha();
		red[0] = (byte) nullColor.getRed();
		green[0] = (byte) nullColor.getGreen();
		blue[0] = (byte) nullColor.getBlue();

		return new IndexColorModel(8, 256, red, green, blue, alpha);
	}

	/**
	 * reads color map files (*.act) from the ressource map path
	 */
	private static void readMaps() {
		for (int i = 0; i < mapnames.length; i++) {
			Start.s
					.setStatus("Initialisiere Colormaps: " + (i + 1) + " - "
							+ mapnames[i] + ")");
			try {
				// Reads 256 entries of three bytes each, in red, green, blue order; on an
				// IOException, the entries not yet read keep their zero values.
				InputStream in = ColorMap.class.getResourceAsStream("maps/"
						+ mapnames[i] + ".act");
				int a = 0;
				for (int j = 0; j < 256; j++) {
					a = in.read();
					colorValues[i][0][j] = (byte) a;
					a = in.read();
					colorValues[i][1][j] = (byte) a;
					a = in.read();
					colorValues[i][2][j] = (byte) a;
				}
				in.close();
			} catch (IOException e) {
				Tracer.trace("ColorMap", "Exception ...");
				e.printStackTrace();
			}
		}
	}

}
