/*
 * Runs native image stitching through OpenCV and saves the result as a JPEG. The static block must
 * load OpenCV and the native library before any native method is called. sitchImages hands the
 * native stitcher a folder, a list of image indices and the address of an output Mat, then passes
 * that Mat to writePano, which returns the saved file path.
 */
package com.lanralix.lpimage;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

public class OpenCvHelper {
	
	
	static {
		OpenCVLoader.initDebug();
		System.loadLibrary("OpenCV");
		
	}
	
	 public static native int[] gray(int[] buf, int w, int h);
	
	 public static native void sitchimg(String Dir,long addres, int[] imglist,int size);
		 
	 
	public OpenCvHelper(){
		
	}
	
	
	public String  writePano(Mat imga)
	{
		Date date = new Date() ;  
		// The timestamp has one-second resolution, so the name changes only from one second to the
		// next.
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMdd_HHmmss" ) ;

		String filename = Environment.getExternalStorageDirectory().toString()+"/empapp/sitchimg/"+"panoStich"+dateFormat.format( date ) +".jpg";		

		Highgui.imwrite(filename,imga);
		
		
		return filename;
		
	}
	
	
	public String sitchImages(int width,int height,int imagesCount)
	{
		// Indices run from 0 to imagesCount-1, so a count of 3 gives {0, 1, 2} and a count of 0
		// gives an empty array.
		int[] imglist=new int[imagesCount];
		for (int i=0;i<imagesCount;i++)
		{
			imglist[i]=i;
		}
		String Dir=Environment.getExternalStorageDirectory().toString()+"/empapp/sitchimg/";
		
		// Rows come from height and columns from width, with three 8-bit channels per pixel.
		Mat imageMat=new Mat(height,width,CvType.CV_8UC3);
		long output=imageMat.getNativeObjAddr();

		// the native code writes the stitched panorama into imageMat
		sitchimg(Dir,output,imglist,imagesCount);
		
		String panoUrl=writePano(imageMat);
		
		return panoUrl;
		
	 }
	
}
