/*
 * Shows one article picked from the lists in MyGlobalVars.HomeCIO and lets the user share it by
 * Facebook, Twitter or email. onCreateView reads the list and article indices from the fragment
 * arguments, binds the views, fills them from that article's map, and attaches the share
 * listeners. The article map is kept in _Params, and every listener reads it when it is clicked.
 * Facebook sharing authorizes first and then queues a feed post. Twitter opens a tweet URL. Email
 * downloads the thumbnail on a worker thread and then opens a mail chooser on the UI thread. Each
 * share first needs checkInternetConnection to return true.
 */
package com.teltario.ia.asusapp.home.HomeCIO;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.DownloadImage;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.selderio.http.CheckInternet;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class HomeCIOweb_frag extends Fragment {
	/**
	 * Number of articles in the selected list; it is set in onCreateView from gridViewData.size().
	 */
	private int article_count;
	/**
	 * Articles of the selected list, one map per article with keys such as "Title", "content",
	 * "level" and "url". It is replaced by the shared list from MyGlobalVars in onCreateView.
	 */
	private ArrayList<HashMap<String, String>> gridViewData = new ArrayList<HashMap<String, String>>();
	
	private DialogInterface.OnClickListener shareClick;
	/**
	 * Map of the article on screen, set by setview and read by all three share listeners at click
	 * time.
	 */
	HashMap<String, String> _Params = null;
	private TextView title;
	private TextView date;
	private TextView author;
	private WebView web;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private TextView people;
	private TextView difficulty;
	private LinearLayout ln;
	private TextView fb;
    private TextView twitter;
    private TextView gmail;
    
	private CheckInternet checkInternet;
	/**
	 * Parent of the hosting activity; it must be a TabGroupActivity or the cast in onCreateView
	 * throws. Dialogs, the progress dialog and the email chooser are all tied to it.
	 */
	private TabGroupActivity parentActivity;
	private SharedPreferences prefs;
	private ProgressDialog loadingDialog;

	
	
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
	
	private final int twitterResult = 12312;
	
	/**
	 * Index of the shown article within gridViewData, taken from "Click_Item".
	 */
	private int current;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("myasus", "<HomeCIOweb_frag><onCreate><In>");
		super.onCreate(savedInstanceState);
		Log.d("myasus", "<HomeCIOweb_frag><onCreate><Out>");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("myasus", "<HomeCIOweb_frag><onCreateView><In>");
		// Assigned first because findview builds the ProgressDialog from parentActivity.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		checkInternet = new CheckInternet(parentActivity);
		
		
		// The arguments must hold "List_Item" (index into MyGlobalVars.HomeCIO) and "Click_Item"
		// (index of the article in that list). Both indices must be in range, or the get calls
		// below throw.
		Bundle bundle = this.getArguments();
		int list_number = bundle.getInt("List_Item");
		int click_number = bundle.getInt("Click_Item");
		
		current = click_number;
		
		gridViewData = MyGlobalVars.HomeCIO.get(list_number);
		article_count = gridViewData.size();
		
		
		
		View v = inflater.inflate(R.layout.homecio_web_frag, container, false);
		// findview must run before setview, which writes into the bound views, and before
		// setListener, which attaches to fb, twitter and gmail.
		findview(v);
		setview(click_number);
		setListener();

		Log.d("myasus", "<HomeCIOweb_frag><onCreateView><Out>");
		Log.d("myasus", "<HomeCIOweb_frag><onCreateView><Return>");
		return v;
	}

	private void findview(View v) {
		Log.d("myasus", "<HomeCIOweb_frag><findview><In>");
		title = (TextView) v.findViewById(R.id.phone_home_cio_title);
		date = (TextView) v.findViewById(R.id.phone_home_cio_date);
		author = (TextView) v.findViewById(R.id.phone_home_author);
		people = (TextView) v.findViewById(R.id.article_viewer);
		difficulty = (TextView) v.findViewById(R.id.difficulty);
		web = (WebView) v.findViewById(R.id.phone_home_cio_content);
		fb = (TextView) v.findViewById(R.id.fb);
		twitter = (TextView) v.findViewById(R.id.twitter);
		gmail = (TextView) v.findViewById(R.id.gmail);
		loadingDialog = new ProgressDialog(parentActivity);
		Log.d("myasus", "<HomeCIOweb_frag><findview><Out>");
	}

	private void setview(int select) {
		Log.d("myasus", "<HomeCIOweb_frag><setview><In>");
		_Params = new HashMap<String, String>();
		// Points _Params at the stored article map itself, so the listeners see the same entries
		// that fill the screen.
		_Params = gridViewData.get(select);

		int LevelNumber = Integer.valueOf(gridViewData.get(select).get(
				"level"));

		title.setText(_Params.get("Title"));
		author.setText("作者:"+_Params.get("author"));
		date.setText(_Params.get("date"));
		people.setText("人氣(" + _Params.get("views")
				+ ")");
		// The "level" value must parse as an integer, since getLevel passes it to Integer.valueOf
		// and a non-numeric value throws NumberFormatException.
		difficulty.setText(getLevel(_Params.get("level")));
		
		// Loaded with a base URL so that "#" and "%" in the article are not read as URL escapes.
		web.loadDataWithBaseURL(null, _Params.get("content"), "text/html", "UTF-8", null);

		Log.d("myasus", "<HomeCIOweb_frag><setview><Out>");
	}

	private String getLevel(String number) {
		Log.d("myasus", "<HomeCIOweb_frag><getLevel><In>");
		// Maps the numeric level to one of three difficulty labels: at most 1 gives the low label,
		// 2 gives the middle label, 3 or more gives the high one. For example "0" and "1" both
		// read as low, and "5" reads as high.
		int float_num = Integer.valueOf(number);
		String Level;

		if (float_num <= 1) {
			Level = "低階難度";

		} else if (float_num <= 2) {
			Level = "中階難度";

		} else {
			Level = "高階難度";
		}
		Log.d("myasus", "<HomeCIOweb_frag><getLevel><Out>");
		Log.d("myasus", "<HomeCIOweb_frag><getLevel><Return>");
		return Level;
	}

	/**
	 * Runs on the email worker thread, because DownloadImage.download is called synchronously
	 * here. The result is a File for whatever path download returns.
	 */
	private File getFileFromUrl(String image_Url) {
		Log.d("myasus", "<HomeCIOweb_frag><getFileFromUrl><In>");
		DownloadImage download = new DownloadImage(parentActivity);

		String ImageUrl = image_Url;
		Uri uri = Uri.parse(ImageUrl);
		File file = new File(uri.toString());
		// The file name is the last path segment of the URL, so ".../img/a/pic.jpg" saves as
		// "pic.jpg". Two URLs ending in the same name get the same name.
		String imageName = file.getName();

		final String FilePath = download.download(ImageUrl, imageName);
		final File imageFile = new File(FilePath);
		Log.d("myasus", "<HomeCIOweb_frag><getFileFromUrl><Out>");
		Log.d("myasus", "<HomeCIOweb_frag><getFileFromUrl><Return>");
		return imageFile;
		
	}
	
	 /**
	  * Builds the feed-post parameters and queues a POST to "me/feed" through the shared
	  * AsyncFacebookRunner, so it returns before the post finishes. It relies on facebook already
	  * holding a session from FBAuthorize.
	  */
	 public void postToWall(String imgURL, String caption, String description, String url) {
		    	Log.d("myasus", "<HomeCIOweb_frag><postToWall><In>");
		        Bundle params = new Bundle(); 
		        params.putString("picture", imgURL);
		        params.putString("link", url);
		        params.putString("name", "myASUS");
		        params.putString("caption", caption);
		        params.putString("description", description);
		        String appName = "myASUS";
		        String appLink = "http://www.facebook.com/exampleclub";
		        JSONStringer jsonstringer = new JSONStringer();
		        
		        try {
		        // The "actions" entry is a JSON object with "name" and "link". If building it
		        // throws JSONException, the request is still sent without "actions".
		        String action = new JSONStringer()
		        .object()
		        .key("name")
		        .value(appName)
		        .key("link")
		        .value(appLink)
		        .endObject().toString();
		        params.putString("actions", action);
		        } catch (JSONException e) {
		        	e.printStackTrace();
		            Log.d("myasus", "<HomeCIOweb_frag><postToWall><Exception><"+e.toString()+"><"+e.getMessage()+">");
		        }
		        
		        // Every callback only logs, so neither a finished post nor a failed one changes
		        // the UI.
		        AsyncFacebookRunner.RequestListener mRequestListener = new AsyncFacebookRunner.RequestListener() {

					

					@Override
					public void onComplete(String response, Object state) {
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onComplete><In>");
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onComplete><Out>");
					}

					@Override
					public void onIOException(IOException e, Object state) {
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onIOException><In>");
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onIOException><Out>");
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e, Object state) {
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onFileNotFoundException><In>");
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onFileNotFoundException><Out>");
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onMalformedURLException><In>");
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onMalformedURLException><Out>");
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onFacebookError><In>");
						Log.d("myasus", "<HomeCIOweb_frag><postToWall><RequestListener><onFacebookError><Out>");
					}};
	        mAsyncRunner.request("me/feed", params, "POST", mRequestListener, null);
	        Log.d("myasus", "<HomeCIOweb_frag><postToWall><Out>");
	    }
	
	/**
	 * Asks for email, publish_stream and read_stream permissions with activity code -1, then posts
	 * the article once the dialog reports success. Errors and cancel only log, so nothing is
	 * posted in those cases.
	 */
	private void FBAuthorize(final String Imageurl, final String title, final String text, final String url)
	{
		Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><In>");
		facebook.authorize(getActivity().getParent(),
				new String[] { "email", 
                "publish_stream", "read_stream" },
                -1, new Facebook.DialogListener() {
				
			@Override
			public void onComplete(Bundle values) {
				Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onComplete><In>");
				// postToWall only queues the request, so the success dialog below appears without
				// waiting for the post's RequestListener.
				postToWall(Imageurl, title, text, url);
				// The alert is built inside runOnUiThread so the dialog is created on the main
				// thread whichever thread delivers this callback.
				getActivity().runOnUiThread(new Runnable(){
					public void run() {
						Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onComplete><Runnable><run><In>");
			    		(new AlertDialog.Builder(parentActivity))
			    			.setMessage(R.string.fb_share_success)
			    			.setPositiveButton(R.string.check, null)
			    			.show();
			    		Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onComplete><Runnable><run><Out>");
					}
			    });
				Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onComplete><Out>");
			}
			
			@Override
			public void onFacebookError(FacebookError e) {
				Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onFacebookError><In>");
				Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onFacebookError><Out>");
			}
			
			@Override
			public void onError(DialogError e) {
				Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onError><In>");
				Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onError><Out>");
			}
			
			@Override
			public void onCancel() {
				Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onCancel><In>");
				Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><facebook><DialogListener><onCancel><Out>");
			}
		});
		Log.d("myasus", "<HomeCIOweb_frag><FBAuthorize><Out>");
	}
	
	/**
	 * Returns "" for null. A string longer than 117 characters is cut to its first 117 and "..."
	 * is added, so a 200-character text becomes 120 characters. Shorter strings come back
	 * unchanged.
	 */
	private String checkString(String str)
	{
		Log.d("myasus", "<HomeCIOweb_frag><checkString><In>");
		if (str == null)
		{
			Log.d("myasus", "<HomeCIOweb_frag><checkString><Out>");
			Log.d("myasus", "<HomeCIOweb_frag><checkString><Return2>");
			return "";
		}
		else
		{
			char[] a = str.toCharArray();
			String result = "";
			if (a.length > 117)
			{			
				for (int i = 0; i < 117; i++)
					result += a[i];
				Log.d("myasus", "<HomeCIOweb_frag><checkString><Out>");
				Log.d("myasus", "<HomeCIOweb_frag><checkString><Return0>");
				return result + "...";
			}
			else
			{
				Log.d("myasus", "<HomeCIOweb_frag><checkString><Out>");
				Log.d("myasus", "<HomeCIOweb_frag><checkString><Return1>");
				return str;
			}
		}		
	}
		

	/**
	 * All three listeners do nothing unless checkInternetConnection returns true. They read
	 * _Params at click time, so they always share the article setview last showed.
	 */
	private void setListener() {
		Log.d("myasus", "<HomeCIOweb_frag><setListener><In>");
		fb.setOnClickListener(new View.OnClickListener() {

			private String pictureUrl;
			

			@Override
			public void onClick(View v) {
				Log.d("myasus", "<HomeCIOweb_frag><setListener><fb><OnClickListener><onClick><In>");
				if (checkInternet.checkInternetConnection()) {
					// "Title", "excerpt" and "url" must be in the map, since calling toString on a
					// missing entry throws before FBAuthorize is reached.
					String category = _Params.get("Title").toString();
					
					String text = _Params.get("excerpt").toString();
					
		    		String url = _Params.get("url").toString();
					
					Log.d("dana", "Title="+category);
					Log.d("dana", "text="+text);
					Log.d("dana", "url="+url);
					try {
						// HashMap.get returns null for a missing key instead of throwing, so a
						// missing thumbnail passes null on as the picture.
						pictureUrl = _Params.get("thumbnail");
					} catch (Exception e) {
						pictureUrl = "";
						Log.d("myasus", "<HomeCIOweb_frag><setListener><fb><OnClickListener><onClick><Exception><"+e.toString()+"><"+e.getMessage()+">");
					}
					
					FBAuthorize(pictureUrl, category, text, url);
				}
				Log.d("myasus", "<HomeCIOweb_frag><setListener><fb><OnClickListener><onClick><Out>");
			}
		});

		twitter.setOnClickListener(new View.OnClickListener() {
			
			private String pictureUrl;
			@Override
			public void onClick(View v) {
				Log.d("myasus", "<HomeCIOweb_frag><setListener><twitter><OnClickListener><onClick><In>");
				if (checkInternet.checkInternetConnection()) {
					String category = _Params.get("category").toString();
					String text = _Params.get("Title").toString();		    		
		    		String url = _Params.get("url").toString();
					try {
						pictureUrl = _Params.get("picture").toString().split(",")[1];
					} catch (Exception e) {
						Log.d("myasus", "<HomeCIOweb_frag><setListener><twitter><OnClickListener><onClick><Exception><"+e.toString()+"><"+e.getMessage()+">");
						pictureUrl = "";
						
					}						

					// Uri.encode escapes the url and title, so characters such as "&" or spaces
					// cannot break the query. For example "A & B" becomes "A%20%26%20B".
					String intentURI = "http://www.twitter.com/intent/tweet?"+ "url=" + Uri.encode(url)
			        + "&text=" + Uri.encode(text);
					
			        // ACTION_VIEW on the tweet URL lets the system pick a browser or an app that
			        // handles it.
			        Intent int1 = new Intent(Intent.ACTION_VIEW);	        
			        int1.setData(Uri.parse(intentURI));
			        
					startActivity(int1);
					
				}
				Log.d("myasus", "<HomeCIOweb_frag><setListener><twitter><OnClickListener><onClick><Out>");
			}
		});

		gmail.setOnClickListener(new View.OnClickListener() {
			private String pictureUrl;

			@Override
			public void onClick(View v) {
				Log.d("myasus", "<HomeCIOweb_frag><setListener><gmail><OnClickListener><onClick><In>");
				
				if (checkInternet.checkInternetConnection()) {
					String category = _Params.get("category").toString();
					String text = _Params.get("Title").toString();
		    		String url = _Params.get("url").toString();

					try {
						pictureUrl = _Params.get("thumbnail");
					} catch (Exception e) {
						pictureUrl = "";
					}

					
					// Downloading happens off the UI thread, and building and starting the email
					// intent is posted back to it. The local text, url and category are captured
					// by the nested runnables.
					Thread downloadThread = new Thread(new Runnable() {
						private File imageFile;

						@Override
						public void run() {
							Log.d("myasus", "<HomeCIOweb_frag><setListener><gmail><OnClickListener><onClick><downloadThread><Runnable><run><In>");
							// When the thumbnail is null or empty nothing is downloaded, imageFile
							// stays null and the mail is sent without an attachment.
							if (pictureUrl != null && !pictureUrl.equals("")) {
								imageFile = getFileFromUrl(pictureUrl);
							}							

							parentActivity.runOnUiThread(new Runnable() {	
								public void run() {
									Log.d("myasus", "<HomeCIOweb_frag><setListener><gmail><OnClickListener><onClick><downloadThread><Runnable><run><getActivity().getParent().runOnUiThread><Runnable><run><In>");
									// Closes the dialog shown just before the thread started. It
									// is dismissed on the UI thread even when no image was
									// fetched.
									loadingDialog.dismiss();
									Intent gmail = new Intent(Intent.ACTION_SEND);
									gmail.putExtra(Intent.EXTRA_TEXT, text+"\n"+url);
									gmail.putExtra(Intent.EXTRA_SUBJECT, category);
									// attach the image only when a real file was downloaded
									if (imageFile != null && imageFile.length() > 473)
										gmail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
									// The "message/rfc822" type narrows the chooser to apps that
									// handle mail.
									gmail.setType("message/rfc822");
									parentActivity
											.startActivity(
													Intent.createChooser(gmail,
															"Choose Email Client"));
									
									Log.d("myasus", "<HomeCIOweb_frag><setListener><gmail><OnClickListener><onClick><downloadThread><Runnable><run><getActivity().getParent().runOnUiThread><Runnable><run><Out>");
								}
							});
							Log.d("myasus", "<HomeCIOweb_frag><setListener><gmail><OnClickListener><onClick><downloadThread><Runnable><run><Out>");
						}
					});

					// The dialog is shown before the thread starts, so the dismiss posted from
					// that thread always follows it.
					loadingDialog.show();
					downloadThread.start();
				}
				Log.d("myasus", "<HomeCIOweb_frag><setListener><gmail><OnClickListener><onClick><Out>");
			}
		});
		Log.d("myasus", "<HomeCIOweb_frag><setListener><Out>");
	}

	/**
	 * onResume and onPause add only logging around the default Fragment behaviour.
	 */
	@Override
	public void onResume() {
		Log.d("myasus", "<HomeCIOweb_frag><onResume><In>");
		super.onResume();
		Log.d("myasus", "<HomeCIOweb_frag><onResume><Out>");
	}

	@Override
	public void onPause() {
		Log.d("myasus", "<HomeCIOweb_frag><onPause><In>");
		super.onPause();
		Log.d("myasus", "<HomeCIOweb_frag><onPause><Out>");
	}

	

}
