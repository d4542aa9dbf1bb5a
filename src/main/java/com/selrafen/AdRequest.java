/*
 * Builds a binary request body in memory with DataOutputStream, so a reader must take the fields
 * back in the same order and with the same types.
 */
package com.selrafen;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 请求头：各字段按写入顺序排列
final class AdRequest 
{
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	void writeString(String value) throws IOException 
	{
		// Null becomes an empty string. writeUTF puts a two-byte length before each string.
		out.writeUTF(value == null ? "" : value);
	}

	void writeDefaults() throws IOException 
	{
		// Writes two strings: the platform name, then the OS release.
		writeString("android");
		writeString(Build.VERSION.RELEASE);
	}

	void writeInt(int value) throws IOException 
	{
		out.writeInt(value);
	}

	void writeByte(byte value) throws IOException 
	{
		out.writeByte(value);
	}

	void writeLatitude(double latitude) throws IOException 
	{
		// Written as eight bytes, big-endian, like every number a DataOutputStream writes.
		out.writeDouble(latitude);
	}

	void writeLongitude(double longitude) throws IOException 
	{
		out.writeDouble(longitude);
	}
}
