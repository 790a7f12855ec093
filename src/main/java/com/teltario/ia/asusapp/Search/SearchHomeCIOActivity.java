/*
 * Shows one search result article, taken from the shared search data, inside a view group supplied
 * by the caller, and offers a menu for sharing it. The class is built with a plain Context and is
 * not started by Android. The caller must then call the three-argument onCreate, which loads the
 * article map, binds views, attaches listeners and fills the header and a WebView. The article map
 * in currentData is shared between the display code and the share listener. The share listener
 * reads it to build a Facebook wall post, set the Twitter globals, or send an email with the
 * article's picture attached.
 */
package com.teltario.ia.asusapp.Search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.DownloadImage;
import com.selderio.http.CheckInternet;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Extends Activity so that runOnUiThread and onActivityResult are available, but every dialog,
 * resource lookup and activity launch goes through mContext.
 */
public class SearchHomeCIOActivity extends Activity {
	// Menu
	private ProgressDialog loadingDialog;
	// Header
	private TextView pushLikePeople, title, author, visitText, difficulty, writeDate, share;
	private ImageView pushLikeBtn;
	private RatingBar ratingBar;
	private RelativeLayout linkbtn, categoryList;
	private ImageView linkWeb, star1, star2, star3;
	private TextView categoryName;
	// News
	private TextView new_title, new_date, new_content;
	// Content
	private WebView currentWebview;
	// List
	private ListView homecioList;
	// Class
	private CheckInternet checkInternet;
	// SharedPreferences
	private SharedPreferences prefs;
	private Context mContext;
	private final int twitterResult=12312;
	/**
	 * Holds the chosen article's fields, keyed by "category", "Title", "url", "picture", "author",
	 * "date", "level", "views", "recommend" and "content". onCreate replaces this map, and both
	 * initWithSet and the share listener read it.
	 */
	private HashMap<String, String> currentData= new HashMap<String, String>();
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Wraps the same Facebook instance, so wall posts sent through it use the session that
	 * facebook.authorize obtains.
	 */
	private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);

	/**
	 * The CheckInternet built here gates the share menu twice: once before it is shown and again
	 * when an item is picked.
	 */
	public SearchHomeCIOActivity(Context context){
		Log.d("myasus", "<SearchHomeCIOActivity><SearchHomeCIOActivity><In>");
		mContext = context;	
		checkInternet = new CheckInternet(mContext);
		Log.d("myasus", "<SearchHomeCIOActivity><SearchHomeCIOActivity><Out>");	
	}
	/**
	 * This overload does not override the lifecycle onCreate. groupPosition is ignored, and
	 * childPosition indexes the list at position 2 of search4Data, so a position past its end
	 * throws IndexOutOfBoundsException.
	 */
	public void onCreate(ViewGroup rootViewGroup,int groupPosition, int childPosition) {
		Log.d("myasus", "<SearchHomeCIOActivity><onCreate><In>");
		LayoutInflater Inflater=LayoutInflater.from(mContext);
		currentData=MyGlobalVars.search4Data.get(2).get(childPosition);
		Log.d("QS2", "HomeCIO_currentData = " + currentData);
		// The order matters because setListener and initWithSet both dereference the view fields
		// that findViews is meant to assign.
		findViews(rootViewGroup);
		setListener();	
		initWithSet();
		Log.d("myasus", "<SearchHomeCIOActivity><onCreate><Out>");
	}

	private void findViews(ViewGroup rootViewGroup) {
	}

	private void setListener() {
		Log.d("myasus", "<SearchHomeCIOActivity><setListener><In>");
		// The label turns white on press and black on release, and only the release opens the
		// menu. Returning true consumes every touch event, so no click handling runs on this view.
		share.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					share.setTextColor(Color.WHITE);
				if(event.getAction() == MotionEvent.ACTION_UP) {
					share.setTextColor(Color.BLACK);
					if(checkInternet.checkInternetConnection()) {
						AlertDialog.Builder Dialog = new AlertDialog.Builder(mContext)
							.setTitle(R.string.share_title)	        		
							.setItems(R.array.share, shareClick);
						AlertDialog ShareAlert = Dialog.create();
						ShareAlert.show();
					}
				}
				return true;
			}
		});
		// The touch listener above reads this field only when a release happens, so assigning it
		// after that listener is attached still works.
		shareClick = new DialogInterface.OnClickListener() {
		    String pictureUrl="";
		    private Context getApplicationContext() {
		    	return null;
		    }
		    public void onClick(DialogInterface dialog, int which) {
		    	if(checkInternet.checkInternetConnection()) {
			    	// toString is called directly on the map values, so a missing "category",
			    	// "Title" or "url" key throws NullPointerException before any share happens.
			    	final String title=currentData.get("category").toString();
			    	final String text=currentData.get("Title").toString();
			    	final String url=currentData.get("url").toString();
			    	try{
				    	// The picture value is comma-separated and the second entry is used:
				    	// "a.jpg,b.jpg" gives "b.jpg". A value with no comma, or a missing key,
				    	// throws, and the catch turns that into an empty string meaning no
				    	// picture.
				    	pictureUrl=currentData.get("picture").toString().split(",")[1];
				    }catch(Exception e){pictureUrl="";}
				    Log.d("selderio","pictureUrl = "+pictureUrl);
			        // which is the item's position in R.array.share. Position 0 is Facebook, 1 is
			        // Twitter and 2 is email, and any other position does nothing.
			        switch (which){
			        	case 0:
			        		FBAuthorize(pictureUrl,title,text,url);
			               	break;
			            case 1:
			            	MyGlobalVars.twitterParentActivity=mContext;
							MyGlobalVars.twitterFlag=false;
			               	break;
			            case 2:
			            	// The picture is downloaded off the UI thread. The follow-up is posted
			            	// back to the UI thread because dismissing the dialog and starting an
			            	// activity must run there.
			            	Thread downloadThread = new Thread(new Runnable() {
			            		File imageFile;
								public void run() {
									if(!pictureUrl.equals(""))imageFile=getFileFromUrl(pictureUrl);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loadingDialog.dismiss();
											Intent email = new Intent(Intent.ACTION_SEND);
											email.putExtra(Intent.EXTRA_TEXT, text+"\n"+url); 
											email.putExtra(Intent.EXTRA_SUBJECT, title);
											// imageFile is assigned only when pictureUrl is
											// non-empty, and this check uses the same condition,
											// so the file is only read after it has been
											// downloaded.
											if(!pictureUrl.equals(""))email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
											// The rfc822 type limits the chooser to apps that
											// handle email messages.
											email.setType("message/rfc822");
											mContext.startActivity(Intent.createChooser(email, "Choose Email Client"));
										}
									});
								}
							});
			            	// The dialog is created once and reused for later shares. It is shown
			            	// before the thread starts, so the later dismiss always finds it open.
			            	if(loadingDialog==null)loadingDialog = new ProgressDialog(mContext);
			            	loadingDialog.show();
			            	downloadThread.start();
			               	break;
			        }
		    	}
		    }
		};
		Log.d("myasus", "<SearchHomeCIOActivity><setListener><Out>");
	}
	
	private File getFileFromUrl(String imageUrl) {
		Log.d("myasus", "<SearchHomeCIOActivity><getFileFromUrl><In>");
		DownloadImage download = new DownloadImage(mContext);
		Uri uri = Uri.parse(imageUrl);
		File file = new File(uri.toString());
		String imageName = file.getName();
		String FilePath = download.download(imageUrl, imageName);
		File imageFile = new File(FilePath);
		Log.d("myasus", "<SearchHomeCIOActivity><getFileFromUrl><Out>");
		Log.d("myasus", "<SearchHomeCIOActivity><getFileFromUrl><Return>");
		return imageFile;
	}
	private DialogInterface.OnClickListener shareClick;
	
	private void initWithSet() {
		Log.d("myasus", "<SearchHomeCIOActivity><initWithSet><In>");
		linkbtn.setVisibility(View.GONE);
		currentWebview.setVisibility(View.VISIBLE);
		linkWeb.setVisibility(View.VISIBLE);
		String authorData = "作者:" + currentData.get("author");
		author.setText(authorData);
		writeDate.setText(currentData.get("date"));
		String LevelNumber=currentData.get("level");
		// A missing or non-numeric "level" makes Integer.valueOf throw NumberFormatException,
		// which stops the rest of the setup.
		int LevelInt=Integer.valueOf(LevelNumber);
		difficulty.setText(getLevel(LevelNumber));
		setRatingBar(LevelInt);
		// The view count goes inside parentheses after the label, so "12" becomes the label
		// followed by "(12)".
		String visitData = "人氣(" + currentData.get("views") + ")";
		visitText.setText(visitData);
		String likeText = mContext.getResources().getString(R.string.push_like_people);
		// "recommend" fills the placeholder in the push_like_people format string.
		String pushLikeData = String.format(likeText, currentData.get("recommend"));
		pushLikePeople.setText(pushLikeData);
		title.setText(currentData.get("Title"));
		writeDate.setText(currentData.get("date"));
		// The default encoding is set before the load so the HTML content is decoded as UTF-8.
		currentWebview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Loads the HTML from the map as text in UTF-8, with no base URL and no history URL.
		currentWebview.loadDataWithBaseURL(null, currentData.get("content"), "text/html", "UTF-8", null);
		// Together with the wide viewport setting, overview mode zooms the page out to fit the
		// screen width.
		currentWebview.getSettings().setLoadWithOverviewMode(true);
		currentWebview.getSettings().setUseWideViewPort(true);
		Log.d("myasus", "<SearchHomeCIOActivity><initWithSet><Out>");
	}
	/**
	 * Maps the level to one of three labels. Values of 1 or less, including 0 and negatives, get
	 * the first label, 2 gets the second, and 3 or more get the third. The string is parsed again
	 * here, so it throws on non-numeric input just as initWithSet does.
	 */
	private String getLevel(String LevelNumber){
		Log.d("myasus", "<SearchHomeCIOActivity><getLevel><In>");
		String Level;
		int intValue=Integer.valueOf(LevelNumber);
		if(intValue<=1)
			Level="低階難度";
		else if(intValue<=2)
			Level="中階難度";
		else
			Level="高階難度";
		Log.d("myasus", "<SearchHomeCIOActivity><getLevel><Out>");
		Log.d("myasus", "<SearchHomeCIOActivity><getLevel><Return>");
		return Level;
	}
	private void setRatingBar(int levelInt){
		
	}
	/**
	 * The success dialog is shown on the calling thread before the thread starts, so it appears
	 * without waiting for anything the thread does.
	 */
	public void sendTweet(final String text) {
		Log.d("myasus", "<SearchHomeCIOActivity><sendTweet><In>");
		Thread t = new Thread() {
			public void run() {
				Log.d("myasus", "<SearchHomeCIOActivity><sendTweet><t><run><In>");
				Log.d("myasus", "<SearchHomeCIOActivity><sendTweet><t><run><Out>");
			}
		};
		new AlertDialog.Builder(mContext)
	        .setMessage(R.string.twitter_share_success)
	        .setPositiveButton(R.string.check, null)
	        .show();
	    t.start();
		Log.d("myasus", "<SearchHomeCIOActivity><sendTweet><Out>");
	}
	/**
	 * Text longer than 117 chars is cut to its first 117 chars plus "...", giving 120 chars; for
	 * example, a 200-char string becomes 117 chars and the ellipsis. Text of 117 chars or fewer is
	 * returned as is, and null becomes "".
	 */
	private String checkString(String text){
		Log.d("myasus", "<SearchHomeCIOActivity><checkString><In>");
		if(text!=null){
			char c[]=text.toCharArray();
			String returnString="";
			if(c.length>117){
				for(int i=0;i<117;i++){
					returnString+=c[i];
				}
				Log.d("myasus", "<SearchHomeCIOActivity><checkString><Out>");
				Log.d("myasus", "<SearchHomeCIOActivity><checkString><Return0>");
				return returnString+"...";
			}
			else{
				Log.d("myasus", "<SearchHomeCIOActivity><checkString><Out>");
				Log.d("myasus", "<SearchHomeCIOActivity><checkString><Return1>");
				return text;
			}	
		}
		else{
			Log.d("myasus", "<SearchHomeCIOActivity><checkString><Out>");
			Log.d("myasus", "<SearchHomeCIOActivity><checkString><Return2>");
			return "";
		}
	}
	/**
	 * mContext is cast to Activity, so this throws ClassCastException for any other Context.
	 * Passing -1 as the activity code makes the Facebook SDK use its dialog login instead of
	 * single sign-on.
	 */
	private void FBAuthorize(final String Imageurl,final String title,final String text,final String url){
		Log.d("myasus", "<SearchHomeCIOActivity><FBAuthorize><In>");
		facebook.authorize((Activity) mContext, new String[] {"email", "publish_stream", "read_stream"},-1, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// The post is asynchronous, so the success dialog is shown as soon as
				// authorization completes, without waiting for the post's response.
				postToWall(Imageurl,title,text,url);
				runOnUiThread(new Runnable() {
					public void run() {    
						Log.d("myasus", "<SearchHomeCIOActivity><FBAuthorize><facebook><runOnUiThread><run><In>");
						new AlertDialog.Builder(mContext)
							.setMessage(R.string.fb_share_success)
							.setPositiveButton(R.string.check, null).show();
						Log.d("myasus", "<SearchHomeCIOActivity><FBAuthorize><facebook><runOnUiThread><run><Out>");
				    } 
				});
			}

			@Override
			public void onFacebookError(FacebookError e) {

			}

			@Override
			public void onError(DialogError e) {

			}

			@Override
			public void onCancel() {

			}
		});
		Log.d("myasus", "<SearchHomeCIOActivity><FBAuthorize><Out>");
	}
	/**
	 * Builds the Graph API "me/feed" parameters for the picture, link, fixed name, caption and
	 * description. The request is sent asynchronously on AsyncFacebookRunner's own thread, not the
	 * caller's.
	 */
	public void postToWall(String imgURL, String caption, String description, String url){
		Log.d("myasus", "<SearchHomeCIOActivity><postToWall><In>");
		Bundle params = new Bundle();
		params.putString("picture", imgURL);
		params.putString("link", url);
		params.putString("name", "MyAsus");
		params.putString("caption", caption);
		params.putString("description", description);
		JSONStringer jsonStringer = new JSONStringer();
		try {
			// "actions" holds a JSON object string with a name and a link. If building it throws
			// JSONException, the post is still sent, just without "actions".
			params.putString("actions",new JSONStringer().object()                    
				.key("name")                    
				.value("MyAsus")                    
				.key("link")                    
				.value("http://www.facebook.com/exampleclub")                    
				.endObject().toString());
		} catch (JSONException e) {
			Log.d("myasus", "<SearchHomeCIOActivity><postToWall><JSONException><"+e.toString()+"><"+e.getMessage()+">");
			e.printStackTrace();
		}
		mAsyncRunner.request("me/feed", params, "POST", new AsyncFacebookRunner.RequestListener(){

			@Override
			public void onComplete(String response, Object state) {
				
			}

			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
			}, null);
		Log.d("myasus", "<SearchHomeCIOActivity><postToWall><Out>");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("myasus", "<SearchHomeCIOActivity><onActivityResult><In>");
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the Facebook SDK so that a login run through another activity can
		// finish and call the DialogListener passed to authorize.
		facebook.authorizeCallback(requestCode, resultCode, data);
		Log.d("myasus", "<SearchHomeCIOActivity><onActivityResult><Out>");
	}
	
}
