/*
 * Holds the fields of an ad request and serialises them into a fixed byte layout. GetBinaryStream
 * writes the protocol version byte, then the ad ID as four little-endian bytes and the size byte.
 * After that come length-prefixed ASCII strings, with the network state byte between them; each
 * length prefix is also four little-endian bytes. Most string getters turn null into an empty
 * string, which is written as a zero length.
 */
package com.jallatix.android.ads.msg;

import com.jallatix.android.ads.AdOfSize;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 请求广告
 * <p/>
 */
public final class RequestAdMsg extends AbsMessageVO implements IReqAdMsg {
	private String publisherID;
	private String machineUniqueID;
	private int adID;
	/**
	 * Must be set before GetBinaryStream, because its value byte is read without a null check.
	 */
	private AdOfSize adOfSize;
	/**
	 * Written as a single raw byte, between the system version and publisher ID.
	 */
	private byte networkState;
	private String modelType;
	private String systemVersion;
	/**
	 * Starts empty; the getter still guards against null, since setKeyWord accepts null.
	 */
	private String keyWord = "";

	public RequestAdMsg() {

	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;

	}

	/**
	 * @return the adID
	 */
	public final int getAdID() {
		return adID;
	}

	/**
	 * @param adID
	 *            the adID to set
	 */
	public final void setAdID(int adID) {
		this.adID = adID;
	}

	/**
	 * @return the adOfSize
	 */
	public final AdOfSize getAdOfSize() {
		return adOfSize;
	}

	/**
	 * @param adOfSize
	 *            the adOfSize to set
	 */
	public final void setAdOfSize(AdOfSize adOfSize) {
		this.adOfSize = adOfSize;
	}

	/**
	 * @return the publisherID
	 */
	public final String getPublisherID() {
		return publisherID;
	}

	/**
	 * @param publisherID
	 *            the publisherID to set
	 */
	public final void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	/**
	 * @return the machineUniqueID
	 */
	public final String getMachineUniqueID() {
		if (machineUniqueID == null) {
			machineUniqueID = "";
		}

		return machineUniqueID;
	}

	/**
	 * @param machineUniqueID
	 *            the machineUniqueID to set
	 */
	public final void setMachineUniqueID(String machineUniqueID) {
		this.machineUniqueID = machineUniqueID;
	}

	/**
	 * @return the modelType
	 */
	public final String getModelType() {
		if (modelType == null) {
			modelType = "";
		}
		return modelType;

	}

	/**
	 * @param modelType
	 *            the modelType to set
	 */
	public final void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/**
	 * @return the systemVersion
	 */
	public final String getSystemVersion() {
		if (systemVersion == null) {
			systemVersion = "";
		}
		return systemVersion;
	}

	/**
	 * @param systemVersion
	 *            the systemVersion to set
	 */
	public final void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	/**
	 * @return the networkState
	 */
	public final byte getNetworkState() {
		return networkState;
	}

	/**
	 * @param networkState
	 *            the networkState to set
	 */
	public final void setNetworkState(byte networkState) {
		this.networkState = networkState;
	}

	/**
	 * @return the keyWord
	 */
	public final String getKeyWord() {
		if (keyWord == null) {
			keyWord = "";
		}
		return keyWord;
	}

	/**
	 * For adID 300 and model type "ab", the output starts with the version byte, then 0x2C 0x01
	 * 0x00 0x00, the size byte, then 0x02 0x00 0x00 0x00 followed by the bytes of "ab".
	 */
	public byte[] GetBinaryStream() {
		DataOutputStream outputStream = null;
		// Created outside the try so it still holds the written bytes for the return after the
		// finally block.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Scratch bytes reused for every integer. DataOutputStream.writeInt writes big-endian, so
		// each value is split by hand to get little-endian order.
		byte iintByte0;
		byte bintByte1;
		byte bintByte2;
		byte bintByte3;

		try {
			outputStream = new DataOutputStream(byteArrayOutputStream);

			outputStream.writeByte(this.getProtocolVersion());

			// 写入adID
			iintByte0 = (byte) (this.getAdID());
			// The cast keeps the low 8 bits, and each unsigned shift brings the next byte down, so
			// the least significant byte comes first.
			bintByte1 = (byte) (this.getAdID() >>> 8);
			bintByte2 = (byte) (this.getAdID() >>> 16);
			bintByte3 = (byte) (this.getAdID() >>> 24);

			outputStream.writeByte(iintByte0);
			outputStream.writeByte(bintByte1);
			outputStream.writeByte(bintByte2);
			outputStream.writeByte(bintByte3);

			// 写入adOfSize
			outputStream.writeByte(this.getAdOfSize().getValue());

			// 写入modelType
			byte[] modeltypeBytes = this.getModelType().getBytes("US-ASCII");

			// The prefix is the length of the encoded byte array, not of the string.
			iintByte0 = (byte) (modeltypeBytes.length);
			bintByte1 = (byte) (modeltypeBytes.length >>> 8);
			bintByte2 = (byte) (modeltypeBytes.length >>> 16);
			bintByte3 = (byte) (modeltypeBytes.length >>> 24);

			outputStream.writeByte(iintByte0);
			outputStream.writeByte(bintByte1);
			outputStream.writeByte(bintByte2);
			outputStream.writeByte(bintByte3);
			outputStream.write(modeltypeBytes);

			// 写入systemVersion
			byte[] systemVersionBytes = this.getSystemVersion().getBytes(
					"US-ASCII");

			iintByte0 = (byte) (systemVersionBytes.length);
			bintByte1 = (byte) (systemVersionBytes.length >>> 8);
			bintByte2 = (byte) (systemVersionBytes.length >>> 16);
			bintByte3 = (byte) (systemVersionBytes.length >>> 24);
			outputStream.writeByte(iintByte0);
			outputStream.writeByte(bintByte1);
			outputStream.writeByte(bintByte2);
			outputStream.writeByte(bintByte3);
			outputStream.write(systemVersionBytes);

			// 写入networkState
			outputStream.writeByte(this.getNetworkState());

			// 写入publisherID
			byte[] publisherIDBytes = this.getPublisherID().getBytes("US-ASCII");

			// The publisherID getter has no null guard, so it must be set before serialising.
			iintByte0 = (byte) (publisherIDBytes.length);
			bintByte1 = (byte) (publisherIDBytes.length >>> 8);
			bintByte2 = (byte) (publisherIDBytes.length >>> 16);
			bintByte3 = (byte) (publisherIDBytes.length >>> 24);
			outputStream.writeByte(iintByte0);
			outputStream.writeByte(bintByte1);
			outputStream.writeByte(bintByte2);
			outputStream.writeByte(bintByte3);
			outputStream.write(publisherIDBytes);

			// 写入machineUniqueID
			byte[] machineUqiueIDBytes = this.getMachineUniqueID().getBytes(
					"US-ASCII");

			iintByte0 = (byte) (machineUqiueIDBytes.length);
			bintByte1 = (byte) (machineUqiueIDBytes.length >>> 8);
			bintByte2 = (byte) (machineUqiueIDBytes.length >>> 16);
			bintByte3 = (byte) (machineUqiueIDBytes.length >>> 24);
			outputStream.writeByte(iintByte0);
			outputStream.writeByte(bintByte1);
			outputStream.writeByte(bintByte2);
			outputStream.writeByte(bintByte3);
			outputStream.write(machineUqiueIDBytes);

			// 写入keyWord
			byte[] keyWordBytes = this.getKeyWord().getBytes("US-ASCII");

			iintByte0 = (byte) (keyWordBytes.length);
			bintByte1 = (byte) (keyWordBytes.length >>> 8);
			bintByte2 = (byte) (keyWordBytes.length >>> 16);
			bintByte3 = (byte) (keyWordBytes.length >>> 24);
			outputStream.writeByte(iintByte0);
			outputStream.writeByte(bintByte1);
			outputStream.writeByte(bintByte2);
			outputStream.writeByte(bintByte3);
			outputStream.write(keyWordBytes);

			// Flushed before close so every buffered byte reaches the byte array.
			outputStream.flush();

		} catch (IOException e) {
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
			} catch (Exception ioe) {
			}
		}

		// Read after the stream is closed, which a ByteArrayOutputStream allows. If an IOException
		// is thrown mid-write, only the bytes written so far are returned.
		return byteArrayOutputStream.toByteArray();
	}
}
