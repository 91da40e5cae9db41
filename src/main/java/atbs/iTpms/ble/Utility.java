/*
 * Decodes bitmaps from raw resources, file paths or streams with a given color config and sample
 * size, returning null or throwing on failure depending on the overload. The resize methods decode
 * twice: once for the bounds only, then at a coarse inSampleSize, after which a fit-inside matrix
 * gives the exact scaled size. resizeBitmapFile adds the EXIF rotation and writes the result as
 * JPEG. The release methods recycle a bitmap that a view shows and detach it from the view.
 */
package atbs.iTpms.ble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utility
{	
	/**
	 * Reflection sets inNativeAlloc because the field is not part of every platform's
	 * BitmapFactory.Options. If the field is missing or the decode throws, the catch retries once
	 * with bNativeAlloc false, and a failure then is logged and gives null.
	 */
	public static Bitmap readBmp(Context context, int iResId,  
            Bitmap.Config iColor, int iSampleSize, Boolean bNativeAlloc) 
	{  
       Bitmap bitmap = null; 
       try{  
            BitmapFactory.Options opt = new BitmapFactory.Options(); 
            if (bNativeAlloc)
 	           BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(opt, true); 
            opt.inPreferredConfig = iColor;  
            // inPurgeable and inInputShareable are deprecated and ignored on newer platforms.
            opt.inPurgeable = true;  
            opt.inInputShareable = true;  
            // The decoder rounds inSampleSize down to a power of two and treats values below 1 as
            // 1: 3 decodes at half width and height, 4 at a quarter.
            opt.inSampleSize = iSampleSize;    
            InputStream in = context.getResources().openRawResource(iResId);
            bitmap = BitmapFactory.decodeStream(in, null, opt);  
            in.close();
       }  
       catch (Exception e){  
           /* retry without inNativeAlloc */  
    	   if (bNativeAlloc)
    		   bitmap = Utility.readBmp(context, iResId, iColor, iSampleSize,false);
    	   else
    	       Log.e("ImageUtility", "ImageUtility Load bmp error "+e.toString());  
       }  
       return bitmap;  
    } 
	
	/**
	 * ARGB_8888 is fixed here. A FileNotFoundException from opening the path reaches the caller,
	 * and the finally closes the stream even if decoding throws.
	 */
	public static Bitmap readBmp(Context context, String Path, int iSampleSize)throws FileNotFoundException
	{  
       BitmapFactory.Options opt = new BitmapFactory.Options();  
       opt.inPreferredConfig = Bitmap.Config.ARGB_8888;  
       opt.inPurgeable = true;  
       opt.inInputShareable = true;  
       opt.inSampleSize = iSampleSize; 
       InputStream in = new FileInputStream(Path);
       try {
         return BitmapFactory.decodeStream(in, null, opt);  
       } finally {
         try { in.close(); } catch (IOException e) { }
       }
	}  
	
	/**
	 * The caller's stream is read but not closed, so the caller keeps ownership of it. Any
	 * exception is printed and gives null.
	 */
	public static Bitmap readBmp(Context context, InputStream is, 
           Bitmap.Config iColor, int iSampleSize) 
	{  
       Bitmap bitmap = null; 
       try{  
            BitmapFactory.Options opt = new BitmapFactory.Options();  
            opt.inPreferredConfig = iColor;  
            opt.inPurgeable = true;  
            opt.inInputShareable = true;  
            opt.inSampleSize = iSampleSize;  
            bitmap = BitmapFactory.decodeStream(is, null, opt);  
       }  
       catch (Exception e){  
    	    e.printStackTrace();
      }  
      return bitmap;  
 } 
	/**
	 * Same as the five-argument resource overload without the inNativeAlloc attempt; a failure is
	 * logged and gives null.
	 */
	public static Bitmap readBmp(Context context, int iResId,  
           Bitmap.Config iColor, int iSampleSize) 
	{  
      Bitmap bitmap = null; 
      try{  
           BitmapFactory.Options opt = new BitmapFactory.Options();  
           opt.inPreferredConfig = iColor;  
           opt.inPurgeable = true;  
           opt.inInputShareable = true;  
           opt.inSampleSize = iSampleSize;  
           InputStream in = context.getResources().openRawResource(iResId);
           bitmap = BitmapFactory.decodeStream(in, null, opt);  
           in.close();
      }  
      catch (Exception e){  
    	  Log.e("ImageUtility", "ImageUtility Load bmp error "+e.toString());  
     }  
     return bitmap;  
 } 

	 /**
	  * Two passes over the file. The first reads only the bounds, and the file is reopened because
	  * that pass consumed the stream. The second decodes at a coarse integer ratio, and the matrix
	  * then scales to fit inside dst while keeping the aspect ratio. dstWidth or dstHeight of 0
	  * throws ArithmeticException. A file that does not decode as an image gives null.
	  */
	 public static final Bitmap readBmpResized (Context context, String InputPath, int dstWidth, int dstHeight)
		throws IOException
	 {
	  InputStream in = new FileInputStream(InputPath);
	  BitmapFactory.Options options = new BitmapFactory.Options();
	  options.inJustDecodeBounds = true;
	  BitmapFactory.decodeStream(in, null, options);
	  in.close();    
	  
	  int inWidth = options.outWidth;
	  int inHeight = options.outHeight;
	   
	  in = new FileInputStream(InputPath);
	  options = new BitmapFactory.Options();
	  // Integer division yields the coarse ratio. For 4000x3000 into 800x600, max(5, 5) is 5, the
	  // decoder rounds it to 4, and the rough bitmap is 1000x750. A source smaller than dst gives
	  // 0, which decodes at full size.
	  options.inSampleSize = Math.max(inWidth/dstWidth, inHeight/dstHeight);
	  Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);    
	  in.close();
	  if (roughBitmap == null) return null;
	    
	  Matrix m = new Matrix();
	  RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
	  RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
	  // CENTER scales evenly by the smaller of the two ratios, so values[0] (x scale) and
	  // values[4] (y scale) match. Continuing the example, min(800/1000, 600/750) is 0.8 and the
	  // result is 800x600; a 1000x500 rough bitmap would give 800x400, and a smaller source is
	  // scaled up to fit.
	  m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
	  float[] values = new float[9];
	  m.getValues(values);
	  // The int casts truncate, so a scaled size such as 799.9 becomes 799. Filtering is on for
	  // smoother scaling.
	  return Bitmap.createScaledBitmap(roughBitmap, (int)(roughBitmap.getWidth() * values[0]), (int)(roughBitmap.getHeight() * values[4]), true); 

	}
	
	 public static final Bitmap readBmpResizedFromInputStream (Context context, InputStream is, int dstWidth, int dstHeight)
		 throws IOException
	 {
	  // The bounds pass consumes the stream, so both passes read through a buffer that rewinds.
	  InputStream in = new BufferedInputStream(is);
	  // Marking with Integer.MAX_VALUE lets reset work no matter how much the bounds pass read, at
	  // the cost of buffering everything read so far. The caller's stream is not closed here.
	  in.mark(Integer.MAX_VALUE);
	  BitmapFactory.Options options = new BitmapFactory.Options();
	  options.inJustDecodeBounds = true;
	  BitmapFactory.decodeStream(in, null, options);
	
	  int inWidth = options.outWidth;
	  int inHeight = options.outHeight;
	    
	  in.reset();
	  options = new BitmapFactory.Options();
	  options.inSampleSize = Math.max(inWidth/dstWidth, inHeight/dstHeight);
	  Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);    
	  if (roughBitmap == null) return null;
	    
	  Matrix m = new Matrix();
	  RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
	  RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
	  m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
	  float[] values = new float[9];
	  m.getValues(values);
	
	  return Bitmap.createScaledBitmap(roughBitmap, (int)(roughBitmap.getWidth() * values[0]), (int)(roughBitmap.getHeight() * values[4]), true); 
	}
	 
	 /**
	  * Resizes like readBmpResized, then applies the EXIF rotation. Only 90, 180 and 270 rotate;
	  * other orientations, flips included, are left as they are. Because rotation comes after
	  * scaling, 90 or 270 swaps the output size: an 800x600 fit is saved as 600x800. Returns false
	  * if EXIF reading, decoding or writing throws an IOException, if the input does not decode as
	  * an image, or if writing throws any exception.
	  */
	 public static final boolean resizeBitmapFile (Context context, String InputPath, String OutputPath, int dstWidth, int dstHeight)
	 {
	  // 0 means no rotation; only the three rotate orientations change it.
	  int rotate = 0;
	  try {
	     File imageFile = new File(InputPath);
	     ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());        
	     // A file without the tag reads as ORIENTATION_NORMAL, so it is not rotated.
	     int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	     switch (orientation) {
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                     rotate = 90;
	                     break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                     rotate = 180;
	                     break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                     rotate = 270; 
	        }
	        InputStream in = new FileInputStream(InputPath);
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(in, null, options);
	        in.close();
	                
	        int inWidth = options.outWidth;
	        int inHeight = options.outHeight;                
	                
	        in = new FileInputStream(InputPath);
	        options = new BitmapFactory.Options();
	        options.inSampleSize = Math.max(inWidth / dstWidth, inHeight / dstHeight);
	        Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);    
	        in.close();
	        if (roughBitmap == null) return false;
	        
	        Matrix m = new Matrix();
	        RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
	        RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
	        m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
	        float[] values = new float[9];
	        m.getValues(values);
	        Bitmap resizedBitmap = Bitmap.createScaledBitmap(roughBitmap, (int)(roughBitmap.getWidth() * values[0]), (int)(roughBitmap.getHeight() * values[4]), true); 
			   
	       // Setting pre rotate
	        if(rotate != 0){
	            Matrix mtx = new Matrix();
	            mtx.postRotate(rotate);
	            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), mtx, true);
	        }
	
	       // Save resized bitmap to file
	        try {
	           FileOutputStream out = new FileOutputStream(OutputPath);
	           // The output is always JPEG at quality 80, whatever extension OutputPath has. The
	           // compress result is not checked, so only an exception makes the method return
	           // false.
	           resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
	           out.close();
	        }catch (Exception e) {
			   Log.e("Image", e.getMessage(), e);
			   return false;
			}
	
	     } catch (IOException e1) {
	          Log.e("Image", e1.getMessage(), e1);
	          return false;
	     }
	
	     return true;
	}
	/**
	 * Acts only when a drawable is set. The drawable is cast to BitmapDrawable, so another type
	 * throws ClassCastException. Its bitmap is recycled, then the view is cleared; after recycle the
	 * bitmap must not be drawn again.
	 */
	public static final void releaseImageView (ImageView imv)
	{
		if (imv.getDrawable() != null)
		 {
			((BitmapDrawable)imv.getDrawable()).setCallback(null);
			if (((BitmapDrawable)imv.getDrawable()).getBitmap() != null)
				((BitmapDrawable)imv.getDrawable()).getBitmap().recycle();
			imv.setImageResource(0);
		 }

	}
	/**
	 * Background counterpart of releaseImageView: a background that is not a BitmapDrawable throws
	 * ClassCastException, and after recycle the bitmap must not be drawn again.
	 * setBackgroundResource(0) removes the background.
	 */
	public static final void releaseViewBackground(View view)
	{
		if (view.getBackground() != null)
		{
		 ((BitmapDrawable)view.getBackground()).setCallback(null);
		 if (((BitmapDrawable)view.getBackground()).getBitmap() != null)
		   ((BitmapDrawable)view.getBackground()).getBitmap().recycle();
		 view.setBackgroundResource(0);
		}
	}
		
}
