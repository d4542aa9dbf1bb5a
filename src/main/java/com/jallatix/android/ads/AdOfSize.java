package com.jallatix.android.ads;

/**
 * Wraps the byte sent for the size of the ad the view asks for.
 */
public class AdOfSize {
	/**
	 * 320x50 横幅
	 */
	public static final AdOfSize SIZE_320X50 = new AdOfSize((byte) 1);
	/**
	 * 468x60 横幅
	 */
	public static final AdOfSize SIZE_468X60 = new AdOfSize((byte) 2);
	/**
	 * 728x90 横幅
	 */
	public static final AdOfSize SIZE_728X90 = new AdOfSize((byte) 3);

	/**
	 * Sent as is. The public constructor also allows values beyond the three constants.
	 */
	private byte value;

	public AdOfSize(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public String toString() {
		// The number itself, e.g. "2" for SIZE_468X60.
		return Byte.toString(value);
	}
}
