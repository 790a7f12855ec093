/*
 * A RelativeLayout that shows a centred indeterminate ProgressBar while a picture is fetched from
 * a URL on a background thread, then swaps the picture into an ImageView. Each URL loader hides
 * the image and shows the spinner. It then starts a thread that calls a static fetch helper,
 * stores the result in mDrawable and posts COMPLETE or FAILED to imageLoadedHandler, which shows
 * mDrawable on COMPLETE. Three of the four fetch helpers read a static cache of decoded drawables
 * keyed by URL, locked on the class. The "fans" mode crops each download to the first ImageView
 * size measured by any instance, which is kept in static fields.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.teltario.ia.asusapp.MyGlobalVars;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class LoaderImageView extends RelativeLayout {
	/**
	 * Static, so it holds the context of the most recently constructed instance, which need not be
	 * this one.
	 */
	private static Context mContext;
	/**
	 * Result slot between a loader thread and imageLoadedHandler: the thread stores the fetched
	 * drawable here before sending COMPLETE, and the handler shows whatever it holds at that
	 * moment.
	 */
	private Drawable mDrawable;

	public AttributeSet mAttrSet;
	public ImageView mImage;
	private ProgressBar mSpinner;
	
	// 已下載圖片的快取,以 url 為 key
	private static HashMap<String,BitmapDrawable> urlHashMap =new HashMap<String,BitmapDrawable>();
	/**
	 * Static and set only by the first pre-draw of any instance while the height is still 0, so
	 * every instance's crop uses that one measured size; both stay 0 until then.
	 */
	private static int imageViewHeight=0;
	private static int imageViewWidth=0;
	
	private ArrayList<Thread> mThreadList = new ArrayList<Thread>();
	/**
	 * Names the newest loader of the two-argument setImageDrawable or setImageBitmapDrawable; a
	 * two-argument loader drops its result once this no longer points at it.
	 */
	public Thread mThread;
	/** A picture laid over the image (the selected product's mark); null lays none. */
	public Drawable overlay;

	/**
	 * Unlike the URL loaders, these three setters show the image at once and leave the spinner's
	 * visibility as it is.
	 */
	public void setImageDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
		mImage.setVisibility(View.VISIBLE);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImage.setImageBitmap(bitmap);
		mImage.setVisibility(View.VISIBLE);
	}

	public void setImageResource(int resId) {
		mImage.setImageResource(resId);
		mImage.setVisibility(View.VISIBLE);
	}

	public LoaderImageView(Context context) {
		super(context);
		instantiate(context, null, null);
	}	

	/**
	 * Reads an "image" attribute with no namespace from the layout XML and, when present, starts
	 * loading that URL straight away.
	 */
	public LoaderImageView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		String url = attrSet.getAttributeValue(null, "image");
		mAttrSet = attrSet;
		if (url != null) {
			instantiate(context, url, null);
		} else {
			instantiate(context, null, null);
		}
	}

	public LoaderImageView(Context context, String imageUrl) {
		super(context);
		instantiate(context, imageUrl, null);
	}
	
	/**
	 * The third argument reaches instantiate as fromIcon, so it decides whether the spinner is
	 * added and selects the fetch mode, such as "fans" cropping.
	 */
	public LoaderImageView(Context context, String imageUrl, String GalleryNumber) {
        super(context);
        instantiate(context, imageUrl,GalleryNumber);

	}
	/**
	 * Every constructor calls this, and all other methods assume mImage and mSpinner exist. A
	 * non-null imageUrl starts a load at once through the two-argument setImageDrawable.
	 */
	private void instantiate(Context context, String imageUrl, String fromIcon) {
		mContext = context;
		mImage = new ImageView( mContext );
		mImage.setLayoutParams(new RelativeLayout.LayoutParams(
						   LayoutParams.FILL_PARENT,
						   LayoutParams.FILL_PARENT));
		
		mImage.setScaleType( ScaleType.FIT_CENTER );
		// 記錄第一次量測到的 ImageView 尺寸,供 crop 使用
		final ViewTreeObserver vto = mImage.getViewTreeObserver();
		// Returning true lets each draw proceed; the listener stays registered but records a size
		// only while imageViewHeight is 0, so a first measure of 480x300 is kept for all later
		// crops.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
			public boolean onPreDraw() {
			if(imageViewHeight==0){
			imageViewHeight = mImage.getMeasuredHeight();
			imageViewWidth = mImage.getMeasuredWidth();
		}       
		return true;
		}
		});
		
		mSpinner = new ProgressBar( mContext );
		// Sizes the spinner as 32 scaled by dpi/160 and truncated to int; with dpi 240 this gives
		// 48 pixels square.
		RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams((int)((MyGlobalVars.dpi/160.0)*32),(int)((MyGlobalVars.dpi/160.0)*32));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mSpinner.setLayoutParams(lp);
		mSpinner.setIndeterminate(true);
		
		// The spinner becomes a child only when fromIcon is null or "0"; for other values later
		// visibility changes on it show nothing.
		if(fromIcon ==null || fromIcon.equals("0"))
			addView(mSpinner,lp);

		// Added after the spinner, so the image draws above it when both are visible.
		addView(mImage);

		if(imageUrl != null) { 
			setImageDrawable(imageUrl,fromIcon);
		}
	}
	
	/**
	 * 利用url 下載圖片set到mImage
	 * @param imageUrl 圖片下載的網址
	 * @param fromIcon 為"fans"時會裁切圖片
	 */
 	public void setImageDrawable(final String imageUrl, final String fromIcon) {
		// Changes view visibility directly, so it must run on the thread that owns the views and
		// imageLoadedHandler.
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		Thread thread = new Thread(){
			{
				synchronized (LoaderImageView.this) {
					mThread = this;
				}
			}
			@Override
			public void run() {
				try {
					Drawable drawable = getDrawableFromUrl(imageUrl,fromIcon);
					synchronized (LoaderImageView.this) {
						// A load superseded by a newer call or by setImageBitmapDrawable returns
						// here without sending a message, so only the latest request reaches the
						// view.
						if (mThread != this) return;
						mDrawable = drawable;
					}
					imageLoadedHandler.sendEmptyMessage(COMPLETE);
				} catch (MalformedURLException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				} catch (IOException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				}
			}
		}; 
		thread.start();
	}	
	/**
	 * 利用url 下載圖片set到mImage
	 * @param imageUrl 圖片下載的網址
	 * @param fromIcon 為"fans"時會裁切圖片
	 * @param backurl 圖片下載失敗的備用網址
	 */
 	public void setImageDrawablewithBackUpURL(final String imageUrl, final String fromIcon,final String backurl) {
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					// If the backup download also throws, the generic catch only prints the trace
					// and sends no message, so the spinner stays visible.
					mDrawable = getDrawableFromUrlwithBackUpURL(imageUrl,fromIcon,backurl);
					imageLoadedHandler.sendEmptyMessage(COMPLETE);
				} catch (MalformedURLException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				} catch (IOException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}; 
		thread.start();
	}	
	
	/**
	 * 利用url 下載圖片set到mImage
	 * @param imageUrl 圖片下載的網址
	 * @param fromIcon 為"fans"時會裁切圖片
	 * @param drawable 圖片下載失敗的備用圖片
	 */
 	public void setImageDrawablewithBackUpDrawable(final String imageUrl, final String fromIcon,final Drawable drawable) {
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					// The helper returns the given fallback drawable when the download fails, so
					// this normally ends in COMPLETE with either the fetched or the fallback
					// picture.
					mDrawable = getDrawableFromUrlwithBackUpDrawable(imageUrl,fromIcon,drawable);
					imageLoadedHandler.sendEmptyMessage(COMPLETE);
				} catch (MalformedURLException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				} catch (IOException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}; 
		thread.start();
	}	
	
	
	/**
	 * Set image drawable.
	 *
	 * @param imageUrl the image url
	 * @param fromIcon the from icon
	 * @param spinnerGone 如果設定為"Gone",則轉圈會隱藏掉
	 */
	public void setImageDrawable(final String imageUrl, final String fromIcon,final String spinnerGone) { 
		mDrawable = null;
		// spinnerGone must be non-null; only the exact string "Gone" hides the spinner for this
		// load, and any other value shows it.
		if(spinnerGone.equals("Gone"))
			mSpinner.setVisibility(View.GONE);
		else
			mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					mDrawable = getDrawableFromUrl(imageUrl,fromIcon);
					imageLoadedHandler.sendEmptyMessage(COMPLETE);
				} catch (MalformedURLException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				} catch (IOException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				}
			}
		}; 
		thread.start();
	}	
	
	/**
	 * Set image drawable.
	 *
	 * @param imageUrl the image url
	 * @param fromIcon the from icon
	 * @param compressSize 如果設定大於1,程式會對圖片做壓縮(僅在fromIcon不為null時),
	 * (ex:compressSize=2 ==> 圖片實際大小的1/2大小
	 * (ex:compressSize=3 ==> 圖片實際大小的1/3大小
	 * (ex:compressSize=4 ==> 圖片實際大小的1/4大小
	 */
	public void setImageDrawable(final String imageUrl, final String fromIcon,final int compressSize) { 
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					// compressSize becomes inSampleSize only when fromIcon is non-null; 2 decodes
					// a 1000x800 picture as 500x400. This path neither reads nor fills the URL
					// cache.
					mDrawable = getDrawableFromUrl(imageUrl,fromIcon,compressSize);
					imageLoadedHandler.sendEmptyMessage(COMPLETE);
				} catch (MalformedURLException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				} catch (IOException e) {
					imageLoadedHandler.sendEmptyMessage(FAILED);
				}
			}
		}; 
		thread.start();
	}	

	private static Drawable getDrawableFromUrl(String url, String fromIcon, int compressSize) throws IOException, MalformedURLException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		if(fromIcon != null) {
			options.inSampleSize = compressSize;
		}
		try {
			Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
			f.setBoolean(options, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Network errors propagate to the loader thread, which sends FAILED; undecodable data
		// gives a null bitmap instead of an exception.
		Bitmap photo = BitmapFactory.decodeStream( new URL(url).openStream(), null, options );
		BitmapDrawable bmdBitmapDrawable = new BitmapDrawable(photo);
		return bmdBitmapDrawable;
	}

	/**
	 * Uses a thread and the handler only to reuse the COMPLETE path; assigning mThread also makes
	 * a pending two-argument load drop its result, so that load cannot replace this drawable.
	 */
	public void setImageBitmapDrawable(final BitmapDrawable bmdBitmapDrawable) {
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		mThread = new Thread(){
			@Override
			public void run() {
				mDrawable = bmdBitmapDrawable;
				imageLoadedHandler.sendEmptyMessage(COMPLETE);
			}
		};
		mThread.start();
	}

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread constructing the
	 * view and exists before instantiate starts any load; its callback therefore runs where view
	 * changes are allowed.
	 */
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback(){
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case COMPLETE:
					mImage.setImageDrawable( mDrawable );
					mImage.setVisibility(View.VISIBLE);
					mSpinner.setVisibility(View.GONE);
				    break;
				// FAILED falls through here unchanged, so the spinner stays visible and the image
				// stays hidden.
				default:
			}
			return true;
		}
	});

	/**
	 * 利用 photo_url 下載圖片 時 用 fromIcon 代表是 由 哪一個 項目觸發
	 * fans:代表 由 粉絲頁 的圖示觸發 
	 */
	private static Drawable getDrawableFromUrl(String photo_url,String fromIcon) throws IOException, MalformedURLException {
		BitmapDrawable bmdBitmapDrawable = null;
			
		// A cache hit returns the shared cached BitmapDrawable, so several views may display the
		// same instance.
		synchronized (LoaderImageView.class) {
		if(urlHashMap.containsKey(photo_url)){
		Log.d("LoaderImg", "getDrawableFromUrl_urlHashMap = " + photo_url);	
		bmdBitmapDrawable = urlHashMap.get( photo_url );
		}
		}
		if(bmdBitmapDrawable == null){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		try {
			Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
			f.setBoolean(options, true);						
		} catch (Exception e) {
				e.printStackTrace();
		}
			
	Log.d("LoaderImg", "getDrawableFromUrl_photourl = " + photo_url);	
	Bitmap photo;
	try {
		Log.d("LoaderImg", "getDrawableFromUrl11111 = " + fromIcon);			
		// fromIcon picks the decode: "fans" crops, and null or any other value decodes the whole
		// picture through decodeUrl.
		if(fromIcon != null)
		{
			if(fromIcon.equals("fans"))
			{
				// 切圖片
				Log.d( "LoaderImg", "getDrawableFromUrl_fans = " + fromIcon );	
				photo=crop(photo_url,options);	

				Log.d( "fans", "photo_url = " + photo_url );	
			}
			else
			{
				photo = decodeUrl( photo_url, options );	
			}
		}
		else
		{
			photo = decodeUrl( photo_url, options );	
				
			Log.d( "LoaderImg", "getDrawableFromUrl_photo = " + photo_url );	

		}
				
			// Reached only when nothing in the try threw; an exception is logged and null is
			// returned without caching, so the next request for the URL downloads again.
			bmdBitmapDrawable = new BitmapDrawable(photo);
			// store it into urlHashMap so that the next call with the same url
			// returns the same drawable.
			synchronized (LoaderImageView.class) {
				urlHashMap.put( photo_url, bmdBitmapDrawable );
			}
			photo.isRecycled();
		} catch (Exception e) {
			Log.d("JSP", "E = " + e.toString() );	
			Log.d("JSP", "LOADERIMAGEVIEW EXCEPTION " );
		}	
	}
		return bmdBitmapDrawable;		
	}
	/**
	 * 利用 photo_url 下載圖片 時 用 backu_url 代表
	 * 一旦 photo_url有問題就會從 backu_url 下載圖片貼上
	 */
    private static Drawable getDrawableFromUrlwithBackUpURL(String photo_url, String fromIcon,String backu_url) throws Exception, MalformedURLException {
        BitmapDrawable bmdBitmapDrawable = null;
        synchronized (LoaderImageView.class) {
        if(urlHashMap.containsKey(photo_url)){
                Log.d("LoaderImg", "getDrawableFromUrl_urlHashMap = " + photo_url);      
                bmdBitmapDrawable = urlHashMap.get( photo_url );
        }
        }
        if(bmdBitmapDrawable == null){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
                Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
                f.setBoolean(options, true);                                          
        } catch (Exception e) {
                        e.printStackTrace();
        }
               
    Log.d("LoaderImg", "getDrawableFromUrl_photourl = " + photo_url);       
    Bitmap photo;
    try {
            Log.d("LoaderImg", "getDrawableFromUrl11111 = " + fromIcon);                    
            if(fromIcon != null)
            {
                    if(fromIcon.equals("fans"))
                    {
                            // 切圖片
                            Log.d( "LoaderImg", "getDrawableFromUrl_fans = " + fromIcon );      
                            photo=crop(photo_url,options);       

                            Log.d( "fans", "photo_url = " + photo_url );    
                    }
                    else
                    {
                            photo = BitmapFactory.decodeStream( new URL(photo_url).openStream(), null, options );     
                    }
            }
            else
            {
                    photo = BitmapFactory.decodeStream( new URL(photo_url).openStream(), null, options );     
                    Log.d( "LoaderImg", "getDrawableFromUrl_photo = " + photo_url );    

            }
                   
                    bmdBitmapDrawable = new BitmapDrawable(photo);
                    synchronized (LoaderImageView.class) {
                            urlHashMap.put( photo_url, bmdBitmapDrawable );
                    }
                    photo.isRecycled();
            } catch (Exception e) {
                   
               // Runs outside any try, so a failure here propagates to the loader thread's catch
               // blocks.
               Bitmap	photo2 = BitmapFactory.decodeStream( new URL(backu_url).openStream(), null, options );     
               BitmapDrawable bitmapdrawable=new BitmapDrawable(photo2);
               synchronized (LoaderImageView.class) {
                       urlHashMap.put( photo_url, bitmapdrawable );
               }

               if(!photo2.isRecycled()){
   
               }
               return bitmapdrawable;
            }       
        } 
                return bmdBitmapDrawable;
    }
    /**
	 * 利用 photo_url 下載圖片
	 * 一旦 photo_url有問題就會回傳預設圖片 defaultDrawable
	 */
	    private static Drawable getDrawableFromUrlwithBackUpDrawable(String photo_url, String fromIcon,Drawable defaultDrawable) throws Exception, MalformedURLException {
	        BitmapDrawable bmdBitmapDrawable = null;
	        synchronized (LoaderImageView.class) {
	        if(urlHashMap.containsKey(photo_url)){
	                Log.d("LoaderImg", "getDrawableFromUrl_urlHashMap = " + photo_url);      
	                bmdBitmapDrawable = urlHashMap.get( photo_url );
	        }
	        }
	        if(bmdBitmapDrawable == null){
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPurgeable = true;
	        options.inInputShareable = true;
	        try {
	                Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
	                f.setBoolean(options, true);                                          
	        } catch (Exception e) {
	                        e.printStackTrace();
	        }
	               
	    Log.d("LoaderImg", "getDrawableFromUrl_photourl = " + photo_url);       
	    Bitmap photo;
	    try {
	            Log.d("LoaderImg", "getDrawableFromUrl11111 = " + fromIcon);                    
	            if(fromIcon != null)
	            {
	                    if(fromIcon.equals("fans"))
	                    {
	                            // 切圖片
	                            Log.d( "LoaderImg", "getDrawableFromUrl_fans = " + fromIcon );      
	                            photo=crop(photo_url,options);       

	                            Log.d( "fans", "photo_url = " + photo_url );    
	                    }
	                    else
	                    {
	                            photo = BitmapFactory.decodeStream( new URL(photo_url).openStream(), null, options );     
	                    }
	            }
	            else
	            {
	                    photo = BitmapFactory.decodeStream( new URL(photo_url).openStream(), null, options );     
	                    Log.d( "LoaderImg", "getDrawableFromUrl_photo = " + photo_url );    

	            }
    
                    bmdBitmapDrawable = new BitmapDrawable(photo);
                    photo.isRecycled();
            } catch (Exception e) {
                   
               return defaultDrawable;
            }       
        } 
               return bmdBitmapDrawable;
	    }  

	/**
	 * Closes the stream in finally whether decoding succeeds or throws.
	 */
	private static Bitmap decodeUrl( String url, BitmapFactory.Options options ) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream( in, null, options );
		} finally {
			in.close();
		}
	}

	/**
	 * 把圖片下載下來，並裁剪其尺寸，返回Bitmap
	 */
	private static Bitmap crop( String imgUrl, BitmapFactory.Options options ){
		Bitmap photo = null;

		try {
			photo = BitmapFactory.decodeStream( new URL(imgUrl).openStream(), null, options);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		int y=0;
		Bitmap resizedbitmap;
			
		// If the download failed, photo is still null and these calls throw; the calling helpers'
		// catch blocks handle that.
		int crop_width = photo.getWidth();      //照片原寬度
		int crop_height = photo.getHeight();    //照片原高度


		// Height of the picture when scaled to the view width, using integer division: a 600x800
		// photo in a 480-wide view gives 800*480/600 = 640. While imageViewWidth is 0, h1 is 0 and
		// the uncropped branch runs.
		int h1 = photo.getHeight() * imageViewWidth / photo.getWidth();  //顯示出來的圖片高度  
			                   																															
		Log.d("fans","imageViewWidth = "+ imageViewWidth );
		Log.d("fans","imageViewHeight = "+ imageViewHeight );
		Log.d("fans","crop_width = "+ crop_width );
		Log.d("fans","crop_height = "+ crop_height );

		// y is the number of scaled rows that would overflow the view, and it chooses the strip's
		// top offset.
		if(h1 > imageViewHeight)
		{
			y = h1-imageViewHeight;
			Log.d("fans","y = "+y );
			h1 = photo.getHeight() * imageViewWidth / photo.getWidth(); //顯示出來的圖片高度  
			Log.d("fans","h1 = "+h1 );
			// With view height 300 and h1 640, y is 340, so source rows 100 to 739 are kept;
			// createBitmap throws if 100 plus h1 exceeds the photo height, and the caller catches
			// that.
			if(y > 120)
			{
				Log.d("fans","y11 = "+ y );
				resizedbitmap = Bitmap.createBitmap(photo, 0, 100, crop_width, h1);
				Log.d("fans","y11_resizedbitmap = "+resizedbitmap );
			}
			else if(120 >= y && y >60)
			{
				Log.d("fans","y111 = "+y );
				// An overflow of 61 to 120 scaled rows starts the strip at source row 60.
				resizedbitmap = Bitmap.createBitmap(photo, 0, 60, crop_width, h1);
				Log.d("fans","y111_resizedbitmap = "+resizedbitmap );
			}
			else
			{
				Log.d("fans","h00 = "+h1 );
				// An overflow of 60 or less starts at row 20 and takes imageViewHeight rows: a
				// 600x400 photo in a 480x300 view gives h1 320 and y 20, so rows 20 to 319.
				resizedbitmap = Bitmap.createBitmap(photo, 0, 20, crop_width, imageViewHeight);
			}
		}
		else
		{
			// The scaled picture fits the view height, so the whole photo is copied uncropped.
			h1 = photo.getHeight();  
			resizedbitmap = Bitmap.createBitmap(photo, 0, 0, crop_width, h1);
		}
		Log.d("fans","resizedbitmap = "+resizedbitmap );
		return resizedbitmap;
	}
	
	
	/**
	 * Keeps a disk copy per URL at getFilesDir plus "/" plus the URL string as given. A missing
	 * file is downloaded and saved as JPEG at quality 100, and an existing file is decoded from
	 * disk. Errors are printed and give null or an unsaved bitmap.
	 */
	private static Bitmap check( String imgUrl, BitmapFactory.Options options ){
		String url = imgUrl;
		String path = mContext.getFilesDir() + "/" + imgUrl;
		File file = new File( path );
		Bitmap photo = null;
		if( !file.exists() ){
			Log.d("LoaderImgAA","!file");
			try {
				photo = BitmapFactory.decodeStream( new URL(url).openStream(), null, options);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("LoaderImg","error = "+e.toString());
			}
		}else{
			Log.d("LoaderImgAA","aaaaaaaaaaa");
			photo = BitmapFactory.decodeFile( path, options );
		}
		return photo;
	}
	
	public void setImageCenterCrop(){
		mImage.setScaleType( ScaleType.CENTER_CROP );
	}
	
	/**
	 * Applies CENTER_INSIDE, which keeps the aspect ratio and only shrinks the picture to fit.
	 */
	public void setImageFitXY(){
		mImage.setScaleType( ScaleType.CENTER_INSIDE );
	}
	public void setImageFitXYStyle(){
		// FIT_XY stretches the picture to fill both dimensions, ignoring its aspect ratio.
		mImage.setScaleType( ScaleType.FIT_XY );
		Log.d("LoaderImg","setImageFitXYStyle");
	}

	public void setImageFit_Center(){
		mImage.setScaleType( ScaleType.FIT_CENTER );
	}
	/**
	 * Hides the spinner but leaves mImage's visibility alone, so after a URL load has hidden the
	 * image this cover stays invisible until a load completes or a setImage setter shows it.
	 */
	public void setDefaultResource(int cover) {
		mSpinner.setVisibility(View.GONE);
		mImage.setScaleType( ScaleType.FIT_XY );
		mImage.setImageResource(cover);
	}

	public void setDefaultDrawable(Drawable img) {
		mSpinner.setVisibility(View.GONE);
		mImage.setImageDrawable(img);
	}

	public void setDefaultResource_Center_Inside(int cover) {
		mSpinner.setVisibility(View.GONE);
		mImage.setScaleType( ScaleType.CENTER_INSIDE );
		mImage.setImageResource(cover);
	}
	
	/**
	 * Message codes sent by the loader threads; imageLoadedHandler acts only on COMPLETE.
	 */
	private static final int COMPLETE = 0;
	private static final int FAILED = 1;
	
	/**
	 * 隱藏轉圈圈
	 */
	public void setGoneSpinner()
	{
		mSpinner.setVisibility(View.GONE);
	}
	/**
	 * Replaces the map with a new empty one; drawables already on views stay, and later lookups
	 * download again.
	 */
	public static void deleteCache(){
		urlHashMap =new HashMap<String,BitmapDrawable>();
	}

}
