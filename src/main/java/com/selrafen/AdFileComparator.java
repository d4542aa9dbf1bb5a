/*
 * Compares File objects by lastModified in ascending order; an argument that is not a File throws
 * ClassCastException.
 */
package com.selrafen;

import java.io.File;
import java.util.Comparator;

// 最久未使用的文件排在前面
final class AdFileComparator implements Comparator 
{
	@Override
	public final int compare(Object first, Object second) 
	{
		return Long.compare(((File) first).lastModified(), ((File) second).lastModified());
	}
}
