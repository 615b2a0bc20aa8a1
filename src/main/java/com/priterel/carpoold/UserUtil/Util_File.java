/*
 * Moves, deletes and measures files by path. A move is a channel copy, and the source is deleted
 * only when the copy reports success.
 */
package com.priterel.carpoold.UserUtil;

import java.io.File;

public class Util_File  {

    public static boolean MoveFile(String strSrc, String strDest) {
		FileCopy copyService = new FileCopy();
		boolean bFinished = copyService.ChannelCopy(strSrc, strDest);
		if (bFinished) {
			Delete(strSrc);			
		}

		return bFinished;
	}

    /**
     * Returns false when the file is absent, when it cannot be deleted, or when an exception
     * occurs.
     */
    public static boolean Delete(String strFile) {
		boolean bSucceed = false;

		try {
			File file = new File(strFile);
			bSucceed = file.delete();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return bSucceed;
	}
	
	public static long Size(String strFile)
	{
		File file = new File(strFile);
		return file.length();
	}

}
