/*
 * Accepts a file when the text after its last dot is "ad", ignoring case; a name with no dot is
 * compared as a whole.
 */
package com.selrafen;

import java.io.File;
import java.io.FileFilter;

final class AdFileFilter implements FileFilter 
{
	@Override
	public final boolean accept(File pathname) 
	{
	     String fileName = pathname.getName();
	     String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();

	     return extension.equalsIgnoreCase("ad");
	}
}
