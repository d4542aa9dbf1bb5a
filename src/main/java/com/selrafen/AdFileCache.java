/*
 * Keeps an in-memory list of ad files with a .ad suffix from AdConfig.cacheDir, capped at 10.
 * loadFiles rebuilds the list from disk, findFile looks an entry up by base name, and addFile
 * records a new name, deleting one old file from disk when the cap is reached.
 */
package com.selrafen;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AdFileCache 
{
	private static int maxSize = 10; // 最多缓存的广告文件个数
	private static List cachedFiles = new ArrayList();
	private static final Comparator fileComparator = new AdFileComparator();
	
	public static File findFile(String fileName) 
	{
		File ret = null;
		for (int i = 0; i < cachedFiles.size(); i++) 
		{
			ret = (File) cachedFiles.get(i);
			// The match ignores case and uses the trimmed name plus .ad, so " Foo " finds foo.ad.
			if (ret.getName().equalsIgnoreCase(fileName.trim() + ".ad")) 
			{
				return ret;
			}
		}
		return null;
	}
	
	public static void loadFiles() 
	{
		cachedFiles.clear();
		File cache = new File(AdConfig.cacheDir);
		File[] files = cache.listFiles(new AdFileFilter());
		// listFiles returns null when the directory can't be listed, and the list then stays
		// empty.
		if (files != null) 
		{
			File file;
			for (int i = 0; i < files.length; i++) 
			{
				file = files[i];
				cachedFiles.add(file);
				AdUtils.log(file.getName());
			}
		}
	}

	public static void addFile(String fileName) 
	{
		File file = new File(AdConfig.cacheDir + "/" + fileName);
		// At 10 entries, the file that AdFileComparator sorts first is deleted from disk and its
		// slot is reused, so the size stays at 10. The new entry is only a path; nothing is
		// written here.
		if (cachedFiles.size() >= maxSize) 
		{
			//超过指定的缓存数量时，排序后删除列表开头的那个，并替换为新的缓存
			Collections.sort(cachedFiles, fileComparator);
			File fileOld = (File) cachedFiles.get(0);
			fileOld.delete();
			cachedFiles.set(0, file);
		} 
		else
		{
			cachedFiles.add(file);
		}
	}
}
