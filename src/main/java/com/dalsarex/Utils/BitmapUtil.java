/*
 * Builds images clipped to a nine-patch shape. getMaskImg reads the image size, converts it with
 * DensityUtil.dip2px, caps the width at the screen width and scales the height to keep the aspect
 * ratio. It then scales the decoded image with zoomImage, draws the nine-patch stretched to the
 * same size with getNinePatchBlendBmp, and keeps image pixels only where that mask is opaque,
 * using getBlendBmp. getBlendBmp recycles both of its input bitmaps, so callers must not use them
 * after the call.
 */
package com.dalsarex.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import java.io.File;

public class BitmapUtil
{


 //缩放图片大小
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,  
    		  double newHeight) {   
    		    // 获取这个图片的宽和高   
    		    float width = bgimage.getWidth();   
    		    float height = bgimage.getHeight();   
    		    // 创建操作图片用的matrix对象   
    		    Matrix matrix = new Matrix();   
    		    // 计算宽高缩放率   
    		    float scaleHeight = (float) newHeight / height; 
    		    // Width and height scale separately, so the aspect ratio changes unless the
    		    // requested size matches it. For example, taking 200x100 to 100x100 gives
    		    // scaleWidth 0.5 and scaleHeight 1.
    		    float scaleWidth = (float) newWidth / width; 
    		    // 缩放图片动作   
    		    matrix.postScale(scaleWidth, scaleHeight);   
    		    // The whole source area is passed with filtering on, and the matrix alone sets the
    		    // output size.
    		    Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,   
    		    (int) height, matrix, true);   
    		    return bitmap;   
    		}  
    
    public static Bitmap getNinePatchBlendBmp(Context con, int w, int h, int ninePathResId)
    {
    	 // ARGB_4444 keeps an alpha channel, which the DST_IN blend in getBlendBmp reads from the
    	 // mask.
    	 Bitmap Bit =Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_4444);
		 NinePatchDrawable ninePatchDrawable = 
			(NinePatchDrawable) con.getResources().getDrawable(ninePathResId);
		 Canvas canvas = new Canvas(Bit);
		 ninePatchDrawable.setBounds(0,0,w,h);
		 ninePatchDrawable.draw(canvas);

		 return Bit;
    }
    
    public static Bitmap getBlendBmp(Bitmap maskBmp, Bitmap srcBmp, int maskx, int masky)
    {
    	Paint paint = new Paint();
        // DST_IN keeps the pixels already drawn only where the mask drawn next has alpha, and
        // scales them by that alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN) ) ;
        
        // The result takes the mask's size, so any part of the source outside it is cut off.
        Bitmap bitmap = Bitmap.createBitmap(maskBmp.getWidth() , maskBmp.getHeight() , Bitmap.Config.ARGB_4444) ;   
        bitmap.eraseColor(Color.TRANSPARENT) ; 

        Canvas canvas = new Canvas(bitmap) ;
        // The source is drawn first at the offset and the mask second at the origin. Reversing the
        // order would keep the mask's pixels instead.
        canvas.drawBitmap(srcBmp , maskx, masky, null);
        canvas.drawBitmap(maskBmp , 0 ,  0, paint );
        
        maskBmp.recycle();
        srcBmp.recycle();
    
        return bitmap;   
    }
    
    public static int getWidth(File imgfile)
    {
    	 BitmapFactory.Options options = new BitmapFactory.Options();
    	 // Only the bounds are decoded, so no pixel memory is allocated and only the out fields
    	 // are filled.
    	 options.inJustDecodeBounds = true;
    	 
    	 BitmapFactory.decodeFile(imgfile.getAbsolutePath(), options);
    	     	 
    	 return options.outWidth;
    }
     
    public static Bitmap getMaskImg(File imgfile, Context con, int ninePathResId, int nScreenWid)
    {
    	int nSrcWid, nSrcHeight;
    	int ndstH, ndpSrcwid, ndpSrcHeight;
    	     	
    	 BitmapFactory.Options options = new BitmapFactory.Options();
    	 options.inJustDecodeBounds = true;
    	 
    	 BitmapFactory.decodeFile(imgfile.getAbsolutePath(), options);
    	 
    	 nSrcWid = options.outWidth;
    	 nSrcHeight = options.outHeight;
    	 
    	 ndpSrcwid = DensityUtil.dip2px(con, nSrcWid);
    	 ndpSrcHeight = DensityUtil.dip2px(con, nSrcHeight);
    	 
    	 Log.e("test", "nSrcWid = " + nSrcWid + "   nSrcHeight = " + nSrcHeight + 
    			 "  ndpSrcwid = " + ndpSrcwid + "  ndpSrcHeight = " + ndpSrcHeight + 
    			 " nScreenWid = " + nScreenWid);
    	 
    	 nSrcWid = ndpSrcwid;
    	 nSrcHeight = ndpSrcHeight;
    	 
    	 if(nScreenWid >= nSrcWid)
    		 nScreenWid = nSrcWid;
    	 
    	 // The height keeps the aspect ratio. With a converted size of 600x400 and a screen width
    	 // of 300, ndstH = 300/600*400 = 200.
    	 ndstH = (int) ((float)(nScreenWid)/(float) nSrcWid * nSrcHeight);
    	 	 
    	 Bitmap srcbitmap;
    	 	 
    	 // This is the full decode. The bounds-only pass above gave the size without allocating
    	 // pixels.
    	 srcbitmap = BitmapFactory.decodeFile(imgfile.getAbsolutePath());
    	    	 	   	 
    	 Bitmap Zoombitmap, MaskBitmap, FinalBitmap;
    	    	    	   	   
    	 Zoombitmap = BitmapUtil.zoomImage(srcbitmap, nScreenWid, ndstH); 
    	     	 
    	 MaskBitmap = getNinePatchBlendBmp(con, nScreenWid, ndstH,
    	       		  ninePathResId );

    	 FinalBitmap = getBlendBmp(MaskBitmap, Zoombitmap, 0, 0);

    	srcbitmap.recycle();
    	Zoombitmap.recycle();
    	MaskBitmap.recycle();
    	 	
    	return FinalBitmap;
    }
}
