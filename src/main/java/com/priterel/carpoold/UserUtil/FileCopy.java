/*
 * Copies a file from one path to another in three ways: a plain read/write loop with a 1024-byte
 * array, the same loop through buffered streams, and a single channel transfer. Each method opens
 * its own streams, reports failures only by printing the stack trace, and closes everything in a
 * finally block while ignoring close errors. Of the three, only the channel copy tells the caller
 * whether it finished.
 */
package com.priterel.carpoold.UserUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileCopy {

	/**
	 * The source is opened first, so a missing source throws before the destination is opened and
	 * no destination file is created; otherwise FileOutputStream creates or truncates the
	 * destination.
	 */
	public void StreamCopy(String orgPath, String destPath){ 

		File originalFile = new File(orgPath);
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try { 	
		    fis = new FileInputStream(originalFile); 
		    fos = new FileOutputStream(destPath); 
		    byte[] b = new byte[1024];
		    int i = 0;
		    // read returns the number of bytes it filled, so only i bytes are written each pass; a
		    // 2500-byte file goes out as 1024, 1024 and 452 bytes.
		    while ((i = fis.read(b, 0, 1024)) != -1){
		        fos.write(b, 0, i); 
		    } 
		} catch (Exception e){
		   e.printStackTrace();
		} finally {
		   try {if (fos != null) fos.close();} catch (IOException e) {}
		   try {if (fis != null) fis.close();} catch (IOException e) {}
		} 
	}


	public void BufferCopy(String orgPath, String destPath){ 
		File originalFile = new File(orgPath);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;	
		try { 	
		    fis = new FileInputStream(originalFile); 
		    fos = new FileOutputStream(destPath); 
		    bis = new BufferedInputStream(fis);
		    bos = new BufferedOutputStream(fos);
		    byte[] b = new byte[1024];
		    int i = 0;
		    while ((i = bis.read(b, 0, 1024)) != -1){
		        bos.write(b, 0, i); 
		    } 
		    // fos is closed before bos below, so the buffer has to be written out here
		    bos.flush();
		} catch (Exception e){
		   e.printStackTrace();
		} finally { 
		   	try {if (fos != null) fos.close();} catch (IOException e) {}
		   	try {if (fis != null) fis.close();} catch (IOException e) {}
		   	try {if (bis != null) bis.close();} catch (IOException e) {}
		   	try {if (bos != null) bos.close();} catch (IOException e) {}
		}
    }

	/**
	 * Returns true once transferTo has run for the source's full size from offset 0, and false on
	 * any exception; Util_File.MoveFile deletes the source only on true.
	 */
	public boolean ChannelCopy(String orgPath, String destPath){ 
		File originalFile = new File(orgPath);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel fcin = null;
		FileChannel fcout = null;
		try { 	
		    fis = new FileInputStream(originalFile); 
		    fos = new FileOutputStream(destPath); 
		    fcin = fis.getChannel();
		    fcout = fos.getChannel();
		    long size = fcin.size();
		    fcin.transferTo(0, size, fcout);
		    return true;
		} catch (Exception e){
		   e.printStackTrace();
		   return false;
		} finally { 
		   	// Channels are closed before the streams they were taken from.
		   	try {if (fcout != null) fcout.close();} catch (IOException e) {}
		   	try {if (fcin != null) fcin.close();} catch (IOException e) {}
		   	try {if (fos != null) fos.close();} catch (IOException e) {}
		   	try {if (fis != null) fis.close();} catch (IOException e) {}
		}      
    }

}
