/*
 * Shows an image from a URL in an ImageView without blocking the main thread, and caches the file
 * under the app's external pictures directory. setImg starts an AsyncTask whose background step,
 * imageDownload, reuses the cached file named after the URL's last path segment, or else downloads
 * and decodes the image and saves it as PNG. The UI step then decodes that file, downsamples large
 * images, rotates them by their EXIF orientation and shows the result.
 */
package com.priterel.carpoold.UserUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class UtilImgTask {
	
	public String imageDownload(Context mContext, String mPath){

		try {
			// Tokenizing on both slash and backslash leaves the last path segment in tempStr, so a
			// URL ending in /img/a.jpg gives "a.jpg". Images with the same file name from
			// different URLs therefore share one cache file.
			StringTokenizer stringtoken = new StringTokenizer(mPath,"\\/");
		
			String tempStr="";
			while (stringtoken.hasMoreTokens()) {
				tempStr = stringtoken.nextToken();
			}
			
		    File fFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/"+tempStr);
		    
		    System.out.println("fFile"+fFile.getPath() + fFile.exists());
		    
	        // Makes sure the pictures directory exists before the cache file is created below.
	        File folelr= new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/");
	        if(!folelr.exists()){
	            folelr.mkdirs();
	        }
	        
	    	Bitmap bmImg = null;
	    	if (fFile.exists()) {
	    		bmImg = BitmapFactory.decodeFile(fFile.getPath());
			} else {
				  URL myFileUrl = new URL(mPath);
				  URLConnection ucon;

		            ucon = myFileUrl.openConnection();
		            ucon.connect();
		            
		           BufferedInputStream fis = new BufferedInputStream(ucon.getInputStream());
		            bmImg = BitmapFactory.decodeStream(fis);
		            fis.close();
		            
		            if (!fFile.exists()) {
		            	fFile.createNewFile();
					}
		            // saveCache closes this stream, and it deletes the file if compression throws.
		            FileOutputStream filetOutputStream = new FileOutputStream(fFile);
		            saveCache(bmImg, Bitmap.CompressFormat.PNG, fFile, filetOutputStream);
		    }
		  // Returns the cache path on success and an empty string on any exception, such as a
		  // network or file error.
		  return fFile.getPath();  
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}	
	}
	
	/**
	 * Writes a downloaded bitmap to its cache file at quality 100 and closes the file. A download
	 * that did not decode (a null bitmap) leaves no cache file behind, so the next call fetches it
	 * again.
	 */
	public static void saveCache(Bitmap bitmap, Bitmap.CompressFormat format, File file, OutputStream out) throws IOException {
		try {
			bitmap.compress(format, 100, out);
		} catch (RuntimeException e) {
			file.delete();
			throw e;
		} finally {
			out.close();
		}
	}

	/**
	 * Converts the EXIF orientation tag to clockwise degrees for Matrix.postRotate. Mirrored,
	 * transposed or missing orientations, and files that cannot be read, give 0.
	 */
	public static int getImageOrientation(String imagePath){
	    int rotate = 0;
	    try{
		    File imageFile = new File(imagePath);
	        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        switch (orientation) {
	            case ExifInterface.ORIENTATION_NORMAL:
	                rotate = 0;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                rotate = 90;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                rotate = 180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                rotate = 270;
	                break;
	        }
	    }catch(IOException e){
	        e.printStackTrace();
	    }
	    return rotate;
	}
	
	public void setImg(Context mContext, ImageView imvImg, String strPath) {
		// Makes a new task on every call because an AsyncTask can execute only once. The context
		// must be set before execute, since doInBackground reads mContext.
		ImgTask task = new ImgTask();
		task.setContext(mContext);
		task.setImv(imvImg);
		task.execute(strPath);
	}

	class ImgTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... strings) {
			return imageDownload(mContext, strings[0]);

		}

		Context mContext;
		int index = 0;
		Bitmap rotatedBitmap;

		public void setContext(Context context) {
			mContext = context;
		}

		public void setImv(ImageView mview) {
			imv = mview;
		}

		private ImageView imv;

		/**
		 * Runs on the UI thread with the path that imageDownload returned.
		 */
		protected void onPostExecute(String mPath) {
			if (mPath != null) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				Bitmap bt;
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mPath, option);
				int max = option.outHeight;

				if (option.outWidth > option.outHeight) {
					max = option.outWidth;
				}

				// downsample images whose longer side exceeds 800 px
				if (800 < max) {
					// Integer division gives the sample factor. A 2000 x 1500 image has max 2000,
					// so inSampleSize is 2 and the image decodes at about half size on each side;
					// a max of 1500 gives 1, which means no reduction.
					int mSampleSize = max / 800;
					BitmapFactory.Options mOption = new BitmapFactory.Options();
					mOption.inSampleSize = mSampleSize;
					bt = BitmapFactory.decodeFile(mPath, mOption);
					
					Matrix mtx = new Matrix();
					// The final true argument of createBitmap asks for filtering while the
					// rotation is applied.
					mtx.postRotate(getImageOrientation(mPath));
					if (null != bt)
						rotatedBitmap = Bitmap.createBitmap(bt, 0, 0,
								bt.getWidth(), bt.getHeight(), mtx, true);
				} else {
					bt = BitmapFactory.decodeFile(mPath);									
					Matrix mtx = new Matrix();
					mtx.postRotate(getImageOrientation(mPath));
					if (null != bt)
						rotatedBitmap = Bitmap.createBitmap(bt, 0, 0,
								bt.getWidth(), bt.getHeight(), mtx, true);
				}			
				
				// rotatedBitmap is a field of the task and is set only when bt decoded, so the
				// view is updated only in that case.
				if (null != bt)
					imv.setImageBitmap(rotatedBitmap);
			}
		}
		
		/**
		 * Returns null for a null or empty path, and otherwise the thumbnail from
		 * loadContactPhoto.
		 */
		public Bitmap getPhoto(String mPath) {
			Bitmap mBitmap=null;
			if (mPath == null) {
	           return null;
	        }
	        if (mPath.equals("")) {
	        	return null;
	        }
	        
	        mBitmap = loadContactPhoto(mPath);
	        if (mBitmap == null) {
	           return null;
	        }

	        return mBitmap;
	    }
	    
	    public Bitmap loadContactPhoto(String mPath) {
	    	Bitmap mBitmap=null;
	    	// Builds a video thumbnail of the MINI_KIND size from the file; the result is null
	    	// when no frame can be extracted.
	    	mBitmap = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Images.Thumbnails.MINI_KIND);
	        
	    	if (mBitmap == null) {
	           return null;
	        }
	        
	        return mBitmap;
	    }
	}
}
