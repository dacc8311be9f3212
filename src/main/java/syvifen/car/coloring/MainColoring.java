/*
 * A coloring screen that loads one of several raster pictures into an ImageView and, when the
 * picture is touched, floods the touched area with the active color. Each pick in SetActiveImage
 * sets FirstTime, so the next touch copies the view into a bitmap and a pixel array before
 * filling. FloodFill and LinearFill then paint matching pixels through a queue of horizontal
 * spans, and the array is written back to the bitmap and shown. Four on-screen slots plus a
 * 21-cell dialog grid hold the palette; picking in the dialog swaps that color into the active
 * slot. onCreate must run before SetActiveImage, because it sets the static context, display
 * metrics and image view that the method reads.
 */
package syvifen.car.coloring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Views, metrics and the captured bitmap are static fields that each onCreate reassigns, so the
 * static SetActiveImage can reach them without an instance.
 */
public class MainColoring extends Activity {
	
    // Public variable
	public static int ScreenHeight;
	
	// Private static variables
	private static ImageView ColorView1 ;
	private static ImageView ColorView2 ;
	private static ImageView ColorView3 ;
	private static ImageView ColorView4 ;
	private static ImageView ColorView5 ;
	private static ImageView ColorsView ;
	/**
	 * The picture view; the same view gets the touch listener, so the bitmap shown here is also
	 * what a touch captures.
	 */
	private static ImageView imgView ;
	
	/**
	 * Stays null until onCreate fills it, so SetActiveImage can't run earlier.
	 */
	static DisplayMetrics dm; 
	/**
	 * The image argument of SetActiveImage indexes this array; with 13 entries, only 0 to 12 load
	 * a picture.
	 */
	public static Integer[] Imgid = {R.raw.car1,R.raw.car2,R.raw.car3,R.raw.car4,R.raw.car5,R.raw.car6,R.raw.car7,
			                         R.raw.car8,R.raw.car9,R.raw.car10,R.raw.car11,R.raw.car12,R.raw.car13};
	
	/**
	 * Indices 0 to 3 back the four on-screen slots and 5 to 25 back the dialog grid; colors[i],
	 * bcolors[i] and bbcolors[i] always describe the same color, because ChangeActiveColor swaps
	 * all three at the same index.
	 */
	int[] colors = new int[27];      // Color Table
	Bitmap[] bcolors = new Bitmap[27];   // Image Color Table
	/**
	 * Bordered version of each swatch, shown only on the slot that is currently active.
	 */
	Bitmap[] bbcolors = new Bitmap[27];  // Border Image Color Table
	int[] colors_border = new int[256];
	
	/**
	 * True means the pixel array no longer matches the displayed picture and must be recaptured on
	 * the next touch.
	 */
	static boolean FirstTime = true;
	/**
	 * Set before the picture chooser starts, so that later touch events of the same gesture on
	 * that button don't start it again.
	 */
	public static boolean AlreadyTouched = false;
	
	int ScreenWidth ;
	Dialog dialog;	
	ImageView img11,img12,img13;
	ImageView img21,img22,img23,img31,img32,img33;
	ImageView img41,img42,img43,img51,img52,img53;
	ImageView img61,img62,img63,img71,img72,img73;
	
	/**
	 * ActiveColor is the value painted, ActiveColorInd its index in the three tables, and
	 * ActiveView the on-screen slot that shows the bordered swatch.
	 */
	int ActiveColor;
	int ActiveColorInd;
	ImageView ActiveView;
	
	/**
	 * Row-major copy of the captured bitmap: pixel (x, y) is at Width*y + x.
	 */
	int[] pixels;          // pixels of the image being colored
	/**
	 * Holds the captured picture after the first touch and receives every fill; StoreByteImage
	 * saves this bitmap.
	 */
	static Bitmap _scratch;
	int Height,Width,pixels_len;
	
	/**
	 * One flag per pixel, rebuilt for each fill; it stops a pixel from being painted or queued
	 * twice. This matters when the fill color equals the start color, because CheckPixel would
	 * keep matching those pixels.
	 */
	protected boolean[] pixelsChecked;
	protected Queue<FloodFillRange> ranges;	
	/**
	 * RGB channels (0 to 255) of the seed pixel; CheckPixel compares every candidate against
	 * these, allowing each channel to differ by at most the matching tolerance entry.
	 */
	protected int[] startColour = new int[3];
	protected int[] tolerance = new int[3];
	
	/**
	 * Static so the static SetActiveImage can decode resources.
	 */
	static Context MyContext;
	
	
    /**
     * Nothing is written until _scratch exists, which happens only after the first touch on the
     * picture. The file name is nameFile plus the current time in milliseconds, for example
     * "Cars1700000000000.png". The toast tells whether the write succeeded; the method returns
     * false when it failed.
     */
    public boolean StoreByteImage( String nameFile)
    {
        // Store this Scartch_bitmap into SD card
        if (_scratch != null) 
        { 
        	// mkdirs reports failure only through its ignored return value; if the folder can't be
        	// made, the FileOutputStream constructor throws an IOException and the catch below
        	// reports it.
        	File sdImageMainDirectory = new File("/sdcard/ColoringImages"); 
        	sdImageMainDirectory.mkdirs();
        	try 
        	{ 
          	   // The millisecond suffix keeps repeated saves from overwriting each other.
          	   String fileName = nameFile + System.currentTimeMillis();       
          	   FileOutputStream fileOutputStream =                            
          	      new FileOutputStream(sdImageMainDirectory.toString() +  "/" + fileName + ".png"); 
          	   try
          	   {
          	      // compress reports failure by returning false; turning that into an IOException
          	      // sends it through the same catch and toast. PNG is lossless, so the quality
          	      // argument of 100 has no effect.
          	      if (!_scratch.compress(Bitmap.CompressFormat.PNG,100, fileOutputStream))
          	         throw new IOException("PNG not written");
          	      fileOutputStream.flush();
          	   }
          	   finally
          	   {
          	      // Closing in finally releases the file even when compress or flush throws.
          	      fileOutputStream.close();
          	   }
          	   // Reached only after the bitmap was written, flushed and closed without an
          	   // exception.
          	   Toast.makeText(getBaseContext(), "Image was saved", Toast.LENGTH_SHORT).show();
        	  } 
        	  catch (IOException e) 
        	  { 
        		e.printStackTrace(); 
        		Toast.makeText(getBaseContext(), "Image was not saved", Toast.LENGTH_SHORT).show();
        		return false;
        	  } 
        }
        return true;
    }
	
	 @Override 
	    public boolean onCreateOptionsMenu(Menu menu) 
	    {
	    	// Returning true is what makes the inflated menu appear.
	    	super.onCreateOptionsMenu(menu);
	    	MenuInflater inflater = getMenuInflater();
	    	inflater.inflate(R.menu.menu, menu);
	    	return true;
	    }
	    
	    /////////////////////////////////////
	    // Handle the events for menu 
	    ////////////////////////////////////
	    @Override 
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	         // Handled items return true; any other id returns false.
	         switch (item.getItemId()) 
	         {
	         	case R.id.buy_full:
             	   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pname:syvifen.car.coloring.pro"));
             	   startActivity(i);
	         		return true;
	         	case R.id.save_pict:
	         		// The boolean result is dropped because StoreByteImage already shows a toast
	         		// for success or failure.
	         		StoreByteImage("Cars");
	            	return true;
	            case R.id.more_app:
	            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:\"SyviFen\""));
	            	startActivity(intent);
	                return true;
	            case R.id.exit:
	            	// Killing the process after finish discards the static state (captured bitmap,
	            	// FirstTime, AlreadyTouched), so the next launch starts from the declared
	            	// initial values.
	            	this.finish();
	            	android.os.Process.killProcess(android.os.Process.myPid());
	                return true;
            }
	        return false;
	    }
		
	/**
	 * The order here decides which color each swatch bitmap stands for, since the loaders below
	 * fill bcolors and bbcolors at the same indices; at startup colors[0], red, is the active
	 * color.
	 */
	private void SetColorTable()
	{
		colors[0] = Color.RED;
		colors[1] = Color.YELLOW;
		colors[2] = Color.GREEN;
		colors[3] = Color.CYAN;
		colors[4] = Color.BLUE;
		colors[5] = Color.MAGENTA;
		colors[6] = 0xFFFFFF80;
		colors[7] = 0xFF00FF80;
		colors[8] = 0xFF80FFFF;
		colors[9] = 0xFF8080FF;
		colors[10] = 0xFFFF0080;
		colors[11] = 0xFFFF8040;
		colors[12] = 0xFFC0C0C0;
		colors[13] = 0xFF808080;
		colors[14] = 0xFF800000;
		colors[15] = 0xFF808000;
		colors[16] = 0xFF008000;
		colors[17] = 0xFF008080;
		colors[18] = 0xFF000080;
		colors[19] = 0xFF800080;
		colors[20] = 0xFF804000;
		colors[21] = 0xFF004040;
		colors[22] = 0xFF0080FF;
		colors[23] = 0xFF004080;
		colors[24] = 0xFF8000FF;
		colors[25] = Color.WHITE;
	}
	
	/**
	 * Loads c1 to c26 into bcolors[0..25] and cc1 to cc26 into bbcolors[0..25]. It must run before
	 * the slot views in onCreate and before SetupDialogView, which read these arrays.
	 */
	private void SetBitmapTable()
    {
		bcolors[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c1);
		bcolors[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c2); 
		bcolors[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c3);
		bcolors[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c4);
		bcolors[4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c5);
		bcolors[5] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c6);
		bcolors[6] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c7);
		bcolors[7] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c8);
		bcolors[8] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c9); 
		bcolors[9] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c10);
		bcolors[10] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c11);
		bcolors[11] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c12);
		bcolors[12] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c13);
		bcolors[13] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c14);
		bcolors[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c15); 
		bcolors[15] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c16);
		bcolors[16] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c17);
		bcolors[17] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c18);
		bcolors[18] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c19);
		bcolors[19] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c20); 
		bcolors[20] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c21);
		bcolors[21] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c22);
		bcolors[22] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c23);
		bcolors[23] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c24);
		bcolors[24] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c25);
		bcolors[25] = BitmapFactory.decodeResource(this.getResources(), R.drawable.c26);
		
		bbcolors[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc1);
		bbcolors[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc2);
		bbcolors[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc3);
		bbcolors[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc4);
		bbcolors[4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc5);
		bbcolors[5] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc6);
		bbcolors[6] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc7);
		bbcolors[7] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc8);
		bbcolors[8] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc9);
		bbcolors[9] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.cc10);
		bbcolors[10] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.cc11);
		bbcolors[11] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc12);
		bbcolors[12] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc13);
		bbcolors[13] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc14);
		bbcolors[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc15);
		bbcolors[15] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc16);
		bbcolors[16] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc17);
		bbcolors[17] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc18);
		bbcolors[18] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc19);
		bbcolors[19] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc20);
		bbcolors[20] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.cc21);
		bbcolors[21] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.cc22);
		bbcolors[22] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc23);
		bbcolors[23] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc24);
		bbcolors[24] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc25);
		bbcolors[25] = BitmapFactory.decodeResource(this.getResources(), R.drawable.cc26);
    }   // end SetBitmap
	
	/**
	 * Called on every press of the Colors button rather than once, so the grid always shows the
	 * current tables after ChangeActiveColor has swapped entries. Cell imgRC shows index 5 +
	 * 3*(R-1) + (C-1); for example img42 gives 5 + 9 + 1 = 15.
	 */
	private void SetupDialogView()
	{
		// The fill views only get a fixed image and have no listeners.
		ImageView fill11 = dialog.findViewById(R.id.fill11);
		fill11.setImageResource(R.drawable.cfill);
		ImageView fill12 = dialog.findViewById(R.id.fill12);
		fill12.setImageResource(R.drawable.cfill);
		ImageView fill21 = dialog.findViewById(R.id.fill21);
		fill21.setImageResource(R.drawable.cfill);
		ImageView fill22 = dialog.findViewById(R.id.fill22);
		fill22.setImageResource(R.drawable.cfill);
		ImageView fill31 = dialog.findViewById(R.id.fill31);
	    fill31.setImageResource(R.drawable.cfill);
		ImageView fill32 = dialog.findViewById(R.id.fill32);
	    fill32.setImageResource(R.drawable.cfill);
		ImageView fill41 = dialog.findViewById(R.id.fill41);
		fill41.setImageResource(R.drawable.cfill);
		ImageView fill42 = dialog.findViewById(R.id.fill42);
		fill42.setImageResource(R.drawable.cfill);
		ImageView fill51 = dialog.findViewById(R.id.fill51);
		fill51.setImageResource(R.drawable.cfill);
		ImageView fill52 = dialog.findViewById(R.id.fill52);
		fill52.setImageResource(R.drawable.cfill);
		ImageView fill61 = dialog.findViewById(R.id.fill61);
		fill61.setImageResource(R.drawable.cfill);
		ImageView fill62 = dialog.findViewById(R.id.fill62);
		fill62.setImageResource(R.drawable.cfill);
		ImageView fill71 = dialog.findViewById(R.id.fill71);
		fill71.setImageResource(R.drawable.cfill);
		ImageView fill72 = dialog.findViewById(R.id.fill72);
		fill72.setImageResource(R.drawable.cfill);
		
		img11 = dialog.findViewById(R.id.Color11);
		img11.setImageBitmap(bcolors[5]);
		img12 = dialog.findViewById(R.id.Color12);
		img12.setImageBitmap(bcolors[6]);
		img13 = dialog.findViewById(R.id.Color13);
		img13.setImageBitmap(bcolors[7]);
		img21 = dialog.findViewById(R.id.Color21);
		img21.setImageBitmap(bcolors[8]);
		img22 = dialog.findViewById(R.id.Color22);
		img22.setImageBitmap(bcolors[9]);
		img23 = dialog.findViewById(R.id.Color23);
		img23.setImageBitmap(bcolors[10]);
		img31 = dialog.findViewById(R.id.Color31);
		img31.setImageBitmap(bcolors[11]);
		img32 = dialog.findViewById(R.id.Color32);
		img32.setImageBitmap(bcolors[12]);
		img33 = dialog.findViewById(R.id.Color33);
		img33.setImageBitmap(bcolors[13]);
		img41 = dialog.findViewById(R.id.Color41);
		img41.setImageBitmap(bcolors[14]);
		img42 = dialog.findViewById(R.id.Color42);
		img42.setImageBitmap(bcolors[15]);
		img43 = dialog.findViewById(R.id.Color43);
		img43.setImageBitmap(bcolors[16]);
		img51 = dialog.findViewById(R.id.Color51);
		img51.setImageBitmap(bcolors[17]);
		img52 = dialog.findViewById(R.id.Color52);
		img52.setImageBitmap(bcolors[18]);
		img53 = dialog.findViewById(R.id.Color53);
		img53.setImageBitmap(bcolors[19]);
		img61 = dialog.findViewById(R.id.Color61);
		img61.setImageBitmap(bcolors[20]);
		img62 = dialog.findViewById(R.id.Color62);
		img62.setImageBitmap(bcolors[21]);
		img63 = dialog.findViewById(R.id.Color63);
		img63.setImageBitmap(bcolors[22]);
		img71 = dialog.findViewById(R.id.Color71);
		img71.setImageBitmap(bcolors[23]);
		img72 = dialog.findViewById(R.id.Color72);
		img72.setImageBitmap(bcolors[24]);
		img73 = dialog.findViewById(R.id.Color73);
		img73.setImageBitmap(bcolors[25]);
				
		// Each cell listener swaps its own table index into the active slot and closes the dialog;
		// the index passed always matches the bitmap set on that cell above.
		img11.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		       ChangeActiveColor(5);
		       dialog.dismiss();
		    }
		}); 
		img12.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		       ChangeActiveColor(6);
		       dialog.dismiss();
		    }
		}); 
		img13.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		       ChangeActiveColor(7);
		       dialog.dismiss();
		    }
		}); 
		img21.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		       ChangeActiveColor(8);
		       dialog.dismiss();
		    }
		}); 
		img22.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		       ChangeActiveColor(9);
		       dialog.dismiss();
		    }
		}); 
		img23.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		       ChangeActiveColor(10);
		       dialog.dismiss();
		    }
		}); 
		img31.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		       ChangeActiveColor(11);
		       dialog.dismiss();
		    }
		}); 
		img32.setOnClickListener(new View.OnClickListener() 
		{
		     public void onClick(View v) 
		     {
		       ChangeActiveColor(12);
		       dialog.dismiss();
		     }
		}); 
		img33.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		     {
		       ChangeActiveColor(13);
		       dialog.dismiss();
		     }
		}); 
		img41.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		       ChangeActiveColor(14);
		       dialog.dismiss();
		    }
		}); 
		img42.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		       ChangeActiveColor(15);
		       dialog.dismiss();
		    }
		}); 
		img43.setOnClickListener(new View.OnClickListener() 
		{
		     public void onClick(View v) 
		     {
		       ChangeActiveColor(16);
		       dialog.dismiss();
		     }
		}); 
		img51.setOnClickListener(new View.OnClickListener() 
		{
		      public void onClick(View v) 
		      {
		       ChangeActiveColor(17);
		       dialog.dismiss();
		     }
		}); 
		img52.setOnClickListener(new View.OnClickListener() 
		{
		     public void onClick(View v) 
		     {
		       ChangeActiveColor(18);
		       dialog.dismiss();
		     }
		}); 
		img53.setOnClickListener(new View.OnClickListener() 
		{
		      public void onClick(View v) 
		      {
		       ChangeActiveColor(19);
		       dialog.dismiss();
		     }
		}); 
		img61.setOnClickListener(new View.OnClickListener() 
		{
		     public void onClick(View v) 
		     {
		       ChangeActiveColor(20);
		       dialog.dismiss();
		    }
		}); 
		img62.setOnClickListener(new View.OnClickListener() 
		{
		     public void onClick(View v) 
		     {
		       ChangeActiveColor(21);
		       dialog.dismiss();
		     }
		}); 
		img63.setOnClickListener(new View.OnClickListener() 
		{
		     public void onClick(View v) 
		     {
		       ChangeActiveColor(22);
		       dialog.dismiss();
		     }
		}); 
		img71.setOnClickListener(new View.OnClickListener() 
		{
		     public void onClick(View v) 
		     {
		       ChangeActiveColor(23);
		       dialog.dismiss();
		     }
		}); 
		img72.setOnClickListener(new View.OnClickListener() 
		{
		      public void onClick(View v) 
		      {
		       ChangeActiveColor(24);
		       dialog.dismiss();
		     }
		}); 
		img73.setOnClickListener(new View.OnClickListener() 
		{
		     public void onClick(View v) 
		     {
		       ChangeActiveColor(25);
		       dialog.dismiss();
		     }
		}); 
	}    // end SetupDialogVew
	
	/**
	 * Puts the plain swatch back on the slot that is active now; callers must call this before
	 * reassigning ActiveView, or the old slot keeps its border.
	 */
	private void ChangePrevBorderColor()
	{
		ActiveView.setImageBitmap(bcolors[ActiveColorInd]);
	}
	
	/**
	 * The caller sets ActiveView first; this only updates the color, the index and that view's
	 * image.
	 */
	private void SetActiveColor(int i)
	{
		ActiveColor = colors[i];
		ActiveColorInd = i;
		ActiveView.setImageBitmap(bbcolors[i]);      // change to border color
	}
	
	/**
	 * Swaps table entries instead of only copying. For example, with slot 2 active (green) and
	 * grid index 9 picked, colors[2] becomes the index-9 color and colors[9] becomes green, so the
	 * next grid shows green in cell img22. ActiveColorInd stays the same, so the on-screen slot
	 * keeps its index and only its contents change.
	 */
	private void ChangeActiveColor(int i)
	{
		// swap the active slot with the chosen color
		int color = colors[ActiveColorInd];
		Bitmap bcolor = bcolors[ActiveColorInd];
		Bitmap bbcolor = bbcolors[ActiveColorInd];
		colors[ActiveColorInd] = colors[i];
		bcolors[ActiveColorInd] = bcolors[i];
		bbcolors[ActiveColorInd] = bbcolors[i];
		colors[i] = color;
		bcolors[i] = bcolor;
		bbcolors[i] = bbcolor;

		// Re-reads the active color from the swapped table, so the next fill uses the chosen
		// color.
		ActiveColor = colors[ActiveColorInd];
		ActiveView.setImageBitmap(bbcolors[ActiveColorInd]);    // change to border color
	}
	
	public static void SetActiveImage(int image)
	{
		// Scale the picture to a size that depends on the screen density
		int h, w;
		// Out-of-range indices and resources that fail to decode are ignored, leaving the current
		// picture and FirstTime unchanged.
		if ((image >= 0)&&(image < Imgid.length))
		{
			Bitmap b = BitmapFactory.decodeResource(MainColoring.MyContext.getResources(), Imgid[image]); 
			if (b != null)
			{
				// Always 320 wide; 390 tall on high- and medium-density screens, and 340 on low or
				// other densities and on medium density with a 480-pixel screen height. For
				// example, a medium-density 320x480 display gets 320x340.
				switch (dm.densityDpi) 
		    	{  
		    		case DisplayMetrics.DENSITY_HIGH:
		    			h = 390;
		    			w = 320;
		    			break;
		    		case DisplayMetrics.DENSITY_MEDIUM: 
		    			h = 390;
		    			w = 320;
		    			if (ScreenHeight == 480) 
		    			{
		    				h = 340;   
		    				w = 320;
		    			}
		    			break;
		    		case DisplayMetrics.DENSITY_LOW: 
		    			h = 340;
		    			w = 320;
		    			break;
		    		default:
		    			h = 340;
		    			w = 320;
		    			break;
		    	}
		    	// The width and height are fixed, so the aspect ratio of the source is not kept;
		    	// the true flag asks for filtering while scaling.
		    	Bitmap img = Bitmap.createScaledBitmap(b, w, h, true);
		    	imgView.setImageBitmap(img);
		    	FirstTime = true;   // That the pixel array will be reread for this image
			}
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
   {
        // setContentView must come before the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Stored before the SetActiveImage call at the end of this method, which decodes through
        // it.
        MyContext = getBaseContext();
        
        dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);

    	ScreenHeight = dm.heightPixels;
    	ScreenWidth = dm.widthPixels;
    	Log.d("Puzzle Draw","ScreenHeight = " + ScreenHeight + ", ScreenWidth = " + ScreenWidth + "\n");
        
        imgView = findViewById(R.id.ImageView01);      
        // The dialog and its layout are created once; SetupDialogView refills its views each time
        // it is shown.
        dialog = new Dialog(this);
      
        dialog.setContentView(R.layout.choose_color);
        dialog.setTitle("Choose color");

     	// Both tables are filled before the slot views below get their bitmaps and before any
     	// listener can fire.
     	SetColorTable();
        SetBitmapTable();
        
        final View buttonColors = findViewById(R.id.Colors);
        buttonColors.setOnClickListener(new View.OnClickListener() 
        {
		    public void onClick(View v) 
		    {
		    	SetupDialogView();
		    	dialog.show();        	
		    }
		});  
        
        final View buttonCanvas = findViewById(R.id.ImageView01);
        buttonCanvas.setOnTouchListener(new View.OnTouchListener()
        {	
            // Touch coordinates from MotionEvent are relative to this view, which is why the
            // capture below is taken from the view itself.
            public boolean onTouch(View v, MotionEvent event)
            {
            	final int action = event.getAction();
            	// The view is drawn into a bitmap of its measured size, so the pixel array matches
            	// what the view shows after its own scaling, and index Width*y + x lines up with
            	// the touch point.
            	if ( FirstTime )
            	{
	            	// RGB_565 keeps 16 bits per pixel, so getPixels returns colors with reduced
	            	// channel precision; the fill compares colors taken from this same array.
	            	_scratch = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.RGB_565);
	    		
	            	Canvas screenShotCanvas = new Canvas(_scratch);
	            	v.draw(screenShotCanvas);   // Get bitmap the imge and put them in a bitmap(_scratch)
	
	            	// Get image size
	            	Height = _scratch.getHeight();
	            	// pixels_len sizes both the pixel array and each fill's pixelsChecked array,
	            	// and it bounds the touch index check.
	            	Width = _scratch.getWidth();
	 	  	        pixels_len = Height*Width;
	            	Log.d("Info::","Height=" + Height + " Width = " + Width + "Lenght = " + pixels_len);
	            	// Get pixels array
	    	        pixels = new int[pixels_len];
	            	// A stride of Width packs the rows with no gaps, giving the row-major layout
	            	// that every index calculation assumes.
	            	_scratch.getPixels(pixels, 0, Width, 0,0, Width, Height);      // and store them in pixels array
	            	FirstTime = false;
            	}
            	// Only the first contact of a gesture fills; move and up events do nothing, but
            	// returning true still keeps them coming to this listener.
            	if(action == MotionEvent.ACTION_DOWN) 
            	{ 
            		int x = (int)event.getX();
            		int y = (int)event.getY();
            		// For example, with Width 320, a touch at (10, 2) selects index 320*2 + 10 =
            		// 650.
            		int pixel = Width*y + x;                    // select pixel
            		
            		// Touches whose index falls at or past the end of the array are ignored.
            		if(pixel < pixels_len)
            		{
	            		// Get the RGB values of the touched pixel
	            		
	            		int red = (pixels[pixel] >> 16) & 0xff;
	            		int green = (pixels[pixel] >> 8) & 0xff;
	            		int blue = pixels[pixel] & 0xff;
	            		
	            		// A pixel whose three channels are all 20 or less counts as outline and is
	            		// left alone, so tapping a black line does nothing; for example (16, 12,
	            		// 8) is skipped, while (16, 32, 8) is filled.
	            		if((red >  20)|| (green > 20) || (blue > 20)) // if is not already black
	            		{
	            			FloodFill(x, y, ActiveColor, Color.BLACK);
	            			// The whole array is written back and the scratch bitmap replaces the
	            			// scaled picture in the view, so later fills and saves build on this
	            			// result.
	            			_scratch.setPixels(pixels, 0, Width, 0, 0, Width, Height);  // and now complete image was modified
	             			imgView.setImageBitmap(_scratch);
	            			Log.d("Info::","Height=" + imgView.getHeight() + " Width = " + imgView.getWidth());
	            		}
            		}
            	} 
            	return true; 
            }
        });
      
        // Each slot listener restores the old slot's plain swatch, makes this slot active and
        // loads its color; it runs on every touch event, which repeats the same state.
        final View Color1 = findViewById(R.id.Color1);
        Color1.setOnTouchListener(new View.OnTouchListener()
        {	
            public boolean onTouch(View v, MotionEvent event)
            {
            	ChangePrevBorderColor();
            	ActiveView = ColorView1;
            	SetActiveColor(0);
            	return true;
            }
        }); 
        final View Color2 = findViewById(R.id.Color2);
        Color2.setOnTouchListener(new View.OnTouchListener()
        {	
            public boolean onTouch(View v, MotionEvent event)
            {
            	ChangePrevBorderColor();
            	ActiveView = ColorView2;
            	SetActiveColor(1);
            	return true;
            }
        });
        final View Color3 = findViewById(R.id.Color3);
        Color3.setOnTouchListener(new View.OnTouchListener()
        {	
            public boolean onTouch(View v, MotionEvent event)
            {
            	ChangePrevBorderColor();
            	ActiveView = ColorView3;
            	SetActiveColor(2);
            	return true;
            }
        });
        final View Color4 = findViewById(R.id.Color4);
        Color4.setOnTouchListener(new View.OnTouchListener()
        {	
            public boolean onTouch(View v, MotionEvent event)
            {
            	ChangePrevBorderColor();
            	ActiveView = ColorView4;
            	SetActiveColor(3);
            	return true;
            }
        });
        // The fifth slot doesn't hold a color; it opens the picture chooser.
        final View Color5 = findViewById(R.id.Color5);   // opens the picture chooser
        Color5.setOnTouchListener(new View.OnTouchListener()
        {	
            public boolean onTouch(View v, MotionEvent event)
            {
           		if (!AlreadyTouched)
           		{
           			AlreadyTouched = true;
                	Intent i = new Intent(MainColoring.this, new_picture.class);  
                 	startActivity(i);    
          		}
            	return true;
            }
        });
               
        // Only the first slot starts with the bordered swatch, matching ActiveColorInd 0 set
        // below.
        ColorView1 = findViewById(R.id.Color1);
        ColorView1.setImageBitmap(bbcolors[0]);
        ColorView2 = findViewById(R.id.Color2);
        ColorView2.setImageBitmap(bcolors[1]);
        ColorView3 = findViewById(R.id.Color3);
        ColorView3.setImageBitmap(bcolors[2]);
        ColorView4 = findViewById(R.id.Color4);
        ColorView4.setImageBitmap(bcolors[3]);
        ColorView5 = findViewById(R.id.Color5);
        ColorView5.setImageResource(R.drawable.newpic);    
        ColorsView = findViewById(R.id.Colors);
        ColorsView.setImageResource(R.drawable.mc);
        
        // These three must agree with the bordered first slot, because ChangePrevBorderColor on
        // the first slot touch reads ActiveView and ActiveColorInd.
        ActiveColor = colors[0];              // all init to red 
        ActiveColorInd = 0;
        ActiveView = ColorView1;
        // Loads picture 0 and sets FirstTime, so the first touch captures it.
        SetActiveImage(0);
    }   // end onCreate  
    
	/**<summary>Fill the matching region of pixels with the new color</summary>
     * <params>x, y - image coordinates of the starting point of the flood
     * fillColour - the new colour for the region</param>
     */	
    public void FloodFill(int x, int y, int fill_color, int border_color)
    {
        // Prepare needed variables
        this.Prepare();
        // Prepare has just given fresh pixelsChecked and ranges. The seed must lie inside the
        // captured image: x from 0 to Width-1 and y from 0 to Height-1.
        int startPixel = pixels[Width*y + x];
        this.startColour[0] = (startPixel >> 16) & 0xff;
        this.startColour[1] = (startPixel >> 8) & 0xff;
        this.startColour[2] = startPixel & 0xff;

        // Paints the seed's row span and queues it; the loop below grows the fill from there.
        this.LinearFill(x, y, fill_color);
        // Fill rest of pixels
        while (this.ranges.size() > 0)
        {
            // Take next range off queue
        	FloodFillRange range = this.ranges.remove();
                
            // Work out next vertical scan lines
            int downPxIdx = (Width * (range.Y + 1)) + range.startX;
            // For row 0 this index is negative, but the range.Y > 0 test comes first and
            // short-circuits, so it is never used to index an array.
            int upPxIdx = (Width * (range.Y - 1)) + range.startX;
            int upY = range.Y - 1;
            int downY = range.Y + 1;
            // Each column of the span is tested above and below. A LinearFill started from one
            // column marks its whole span as checked, so the next columns in that same span skip
            // it. The loop ends when no new span gets queued.
            for (int i = range.startX; i <= range.endX; i++)
            {
                        // Start fill upwards
            	if (range.Y > 0 && (!pixelsChecked[upPxIdx])  && CheckPixel(upPxIdx))
                    LinearFill(i, upY, fill_color);                                                   

                // Start fill downwards
                if (range.Y < (Height - 1) && (!pixelsChecked[downPxIdx]) && CheckPixel(downPxIdx))
                    LinearFill(i, downY, fill_color);
                // Both indices move with i, so each one keeps pointing at column i of its row.
                downPxIdx++;
                upPxIdx++;
            }
        }
    }	
	
   /**<summary>Flood fill a range of pixels on the same horizontal line</summary>
     * <params>x, y - image coordinates of the starting point of the flood
     * fillColour - the new colour for the region</param>
     */
    public void LinearFill(int x, int y, int fillColour)
    {
        // Find left edge of colour area
    	int lFillLoc = x;               // To the left
        // The first loop paints the seed and walks left while the column stays at 0 or more, the
        // pixel is unchecked and it matches. The column test runs before the array reads, so the
        // walk never reaches the end of the row above.
        int pxIdx = (Width * y) + x;
        
        do
        {
        	pixels[pxIdx] = fillColour;
        	pixelsChecked[pxIdx] = true;
            lFillLoc--;         // De-increment counter
            pxIdx--;            // De-increment pixel index
        } while (lFillLoc >= 0 && !pixelsChecked[pxIdx] && CheckPixel(pxIdx));

        // Undoes the step past the last match. For example, from seed x=5 with columns 4 and 3
        // matching and 2 not, the loop paints 5, 4 and 3, stops with lFillLoc 2, and this gives 3.
        lFillLoc++;

        // Find right edge of colour area
    	int rFillLoc = x;              // To the right
        // The right walk restarts at the seed, painting it a second time with no effect, and stops
        // at Width or at the first checked or non-matching pixel.
        pxIdx = (Width * y) + x;
        do
        {
            // fill with the colour
        	pixels[pxIdx] = fillColour;

            // mark the pixel as fixed and leave checking mode
        	pixelsChecked[pxIdx] = true;

            rFillLoc++;         // Increment counter
            pxIdx++;            // Increment pixel index
        } while (rFillLoc < Width &&  !pixelsChecked[pxIdx] && CheckPixel(pxIdx));
        
        // Undoes the step past the last match, so the queued span runs from lFillLoc to rFillLoc,
        // both inclusive.
        rFillLoc--;

        // add range to queue
        FloodFillRange r = new FloodFillRange(lFillLoc, rFillLoc, y);
        // Every call queues exactly one span, even when it is a single pixel; FloodFill checks the
        // rows above and below it later.
        this.ranges.offer(r);
    }
    
    /**<summary>Sees if a pixel is within the colour tolerance range.</summary>
     */
    public boolean CheckPixel(int px)
    {
        // Reads the current value, so a pixel already painted with a different color no longer
        // matches. With tolerance at its initial zeros, only a pixel with exactly the seed's RGB
        // passes; for example, start (255, 255, 255) accepts only (255, 255, 255).
        int red = (pixels[px] >> 16) & 0xff;
        int green = (pixels[px] >> 8) & 0xff;
        int blue = pixels[px] & 0xff;
        return (red >= this.startColour[0] - this.tolerance[0] && red <= this.startColour[0] + this.tolerance[0] &&
                 green >= this.startColour[1] - this.tolerance[1] && green <= this.startColour[1] + this.tolerance[1] &&
                blue >= this.startColour[2] - this.tolerance[2] && blue <= this.startColour[2] + this.tolerance[2]);
    }    
    
    /**<summary>Prepare for the hard yakka</summary>
     */
    protected void Prepare()
    {
        // Initialise the checked pixels array
    	pixelsChecked = new boolean[pixels_len];

        // Initialise queue
        this.ranges = new LinkedList<FloodFillRange>();
    }

	/**
	 * A painted run on row Y, from startX to endX inclusive, waiting in the queue until FloodFill
	 * checks the rows next to it.
	 */
	protected class FloodFillRange 
	{
		public int startX;
		public int endX;
		public int Y;
	            	    
		public FloodFillRange(int startX, int endX, int y)
		{
			this.startX = startX;
			this.endX = endX;
			this.Y = y;
		}
	}

}
