/*
 * Shows one news search result inside a pane the caller supplies, and lets the user share it. The
 * caller builds it with a Context and then calls onCreate with a ViewGroup and positions. onCreate
 * inflates the news layout into that ViewGroup, fills title, date and preview from
 * MyGlobalVars.search4Data, and wires the share button. Tapping share, when CheckInternet reports
 * a connection, opens a list dialog. Its choices lead either to Facebook authorization followed by
 * a wall post through mAsyncRunner, or to an email chooser. The fields set in onCreate are the
 * ones later shared, so onCreate must run before any share.
 */
package com.teltario.ia.asusapp.Search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoaderImageView;
import com.selderio.http.CheckInternet;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONStringer;

public class SearchDetailActivity extends Activity 
{
	
	
	// for Facebook Post-----------------------------------------
	
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Graph requests go out under the session that facebook.authorize obtains, so postToWall
	 * depends on FBAuthorize having completed first.
	 */
	private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
	

	//----------------------------------------------------------------------------------------------------------------------------------

	public TextView share;
    //------------------------------- define Views--------------------------------
	
    private LoaderImageView new_image;
    private TextView new_date;
    private TextView new_title;
    private TextView new_content;
	private Context mContext;
    private DialogInterface.OnClickListener shareClick;
    private final int twitterResult = 12312;
    
    private SharedPreferences prefs;
	private CheckInternet checkInternet;
    
    private String NewsTitle;
    private String NewsDate;
    private String NewsPreview;

	/**
	 * The Context is used for inflating, for dialogs and for starting activities; FBAuthorize
	 * later casts it to Activity, so anything other than an Activity makes that cast throw
	 * ClassCastException.
	 */
	public SearchDetailActivity(Context context)
	{	
		Log.d("appdemo", "<SearchDetailActivity><SearchDetailActivity><In>");
		mContext = context;
		
        //make CheckInternet instance
        checkInternet = new CheckInternet(mContext);
		Log.d("appdemo", "<SearchDetailActivity><SearchDetailActivity><Out>");
	}
	
	/** Called when the activity is first created. */
	public void onCreate(ViewGroup rootViewGroup,int groupPosition,int childPosition) 
	{
		Log.d("appdemo", "<SearchDetailActivity><onCreate><In>");
        LayoutInflater.from(mContext);

		findViews(rootViewGroup);

		Log.d("QS2", "search4Data = " + MyGlobalVars.search4Data.get(0));
		
		// groupPosition is not read: the row always comes from group 0 of search4Data, the group
		// the adapter labels with NewsTitle. childPosition must be a valid index there or get
		// throws IndexOutOfBoundsException. The three values are kept in fields because the share
		// handlers read them later.
		NewsTitle = MyGlobalVars.search4Data.get(0).get(childPosition).get("NewsTitle");
		NewsDate = MyGlobalVars.search4Data.get(0).get(childPosition).get("NewsDate");
		NewsPreview = MyGlobalVars.search4Data.get(0).get(childPosition).get("NewsPreview");
		
		Log.d("Robin","News="+MyGlobalVars.search4Data.get(0));
		
		new_title.setText(NewsTitle);

		new_date.setText(NewsDate);
		
		new_content.setText(NewsPreview);
		
		// The image view is always hidden, so the page shows text only.
		new_image.setVisibility(View.GONE);
		
		// Listeners are attached last because setListener dereferences share, which findViews has
		// just looked up.
		setListener();

		Log.d("appdemo", "<SearchDetailActivity><onCreate><Out>");
	}
	
	/** The news page is inflated into the detail pane the caller hands in. */
	private void findViews(ViewGroup rootViewGroup)
	{
		// With attachToRoot true, inflate returns rootViewGroup itself, so the lookups below
		// search the whole pane and not only the new layout.
		View v = LayoutInflater.from(mContext).inflate(R.layout.search_detail_news, rootViewGroup, true);
		new_image = (LoaderImageView) v.findViewById(R.id.new_image);
		new_title = (TextView) v.findViewById(R.id.new_title);
		new_date = (TextView) v.findViewById(R.id.new_date);
		new_content = (TextView) v.findViewById(R.id.new_content);
		share = (TextView) v.findViewById(R.id.share);
	}
	

	

	
	
	
	//function to send Tweet data
	public void sendTweet(String text) 
	{
		 Log.d("appdemo", "<SearchDetailActivity><sendTweet><In>");

		// The thread's run body only logs, and the dialog below is shown before the thread starts,
		// so the message does not wait on any work.
		Thread t= new Thread() 
		{
			public void run() 
			{
			    Log.d("appdemo", "<SearchDetailActivity><sendTweet><t><run><In>");
								
			    Log.d("appdemo", "<SearchDetailActivity><sendTweet><t><run><Out>");
			}
		};
		
		//show the share success message
		new AlertDialog.Builder(mContext)
		.setMessage(R.string.twitter_share_success)
		.setPositiveButton(R.string.check, null)
		.show();
		
		
	    t.start();
		 Log.d("appdemo", "<SearchDetailActivity><sendTweet><Out>");

	}
	
	// check if > 117 char, cut it
	private String checkString(String text) 
	{
		Log.d("appdemo", "<SearchDetailActivity><checkString><In>");
		String returnString = "";
		if(text!=null)
		{
			char[] c = text.toCharArray();
			// Cuts to the first 117 characters and appends three dots: a 150-character text
			// becomes 117 + 3 = 120 characters, a text of 117 or fewer is returned unchanged, and
			// null gives an empty string.
			if (c.length > 117) 
			{
				for (int i = 0; i < 117; i++) 
				{
	        		returnString += c[i];
				}
				Log.d("appdemo", "<SearchDetailActivity><checkString><Out>");
				Log.d("appdemo", "<SearchDetailActivity><checkString><Return0>");
	        	return returnString + "...";
			} 
			else
			{
				Log.d("appdemo", "<SearchDetailActivity><checkString><Out>");
				Log.d("appdemo", "<SearchDetailActivity><checkString><Return1>");
				return text;
			}
			
		}
		else
		{
			Log.d("appdemo", "<SearchDetailActivity><checkString><Out>");
			Log.d("appdemo", "<SearchDetailActivity><checkString><Return2>");
			return "";
		}
	}
	

	
	private void setListener()
	{
		Log.d("appdemo", "<SearchDetailActivity><setListener><In>");
		
		// shareClick is read only when the finger lifts; by then the assignment further down in
		// this method has run, so a real tap always finds it set.
		share.setOnTouchListener(new View.OnTouchListener() 
		{	
			

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// The label is white while pressed and black again on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					share.setTextColor(Color.WHITE);
				
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					share.setTextColor(Color.BLACK);
					
					// With no connection, the release only restores the colour and no dialog
					// appears.
					if (checkInternet.checkInternetConnection()) 
					{
						AlertDialog.Builder Dialog = new AlertDialog.Builder(mContext).setItems(R.array.share,shareClick);
						
					     AlertDialog ShareAlert = Dialog.create();
					     ShareAlert.show();
					     
					}
					
					
				}

					// Returning true for every event, ACTION_DOWN included, keeps the gesture on
					// this view so that ACTION_UP is delivered here.
					return true;
			}});
			
		shareClick = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item) 
			{
				// Connectivity is checked again at the moment of choosing; without it, no item
				// does anything.
				if (checkInternet.checkInternetConnection())
				{
					String tempSubject = NewsTitle;
				    String tempMessage = NewsPreview;
					String tempMessageUrl = "www.shop.example";
					
				    String tempShareImg = "";
					
				 	
					// Item indexes follow R.array.share: 0 starts Facebook sharing, 2 opens an
					// email chooser, and 1 or any other index falls into default and does nothing.
					switch(item)
				    {
					case 0:
						FBAuthorize(tempShareImg,tempSubject,tempMessage,tempMessageUrl);

				    	break;
				    case 2:
				    	
				        // The body is the preview followed by the link on a new line, and the
				        // message/rfc822 type limits the chooser to apps that handle email.
				        Intent email = new Intent(Intent.ACTION_SEND);
				        email.putExtra(Intent.EXTRA_TEXT,tempMessage+"\n"+tempMessageUrl);
				        email.putExtra(Intent.EXTRA_SUBJECT, tempSubject);
				          email.setType("message/rfc822");
			            mContext.startActivity(Intent.createChooser(email,"Choose Email Client"));
			            break;
				    default:
				    	break;
				    }
			       }
			}
		};
		
		
		
		Log.d("appdemo", "<SearchDetailActivity><setListener><Out>");
	}
	
	private void FBAuthorize(final String Imageurl, final String title, final String text, final String url)
	{
		Log.d("appdemo", "<SearchDetailActivity><FBAuthorize><In>");
		String permission = "email";
		String permission2="publish_stream";
		String permission3 = "read_stream";
		
		
		// The cast requires mContext to be an Activity, and all three permissions are requested in
		// one call. The post itself is made only from onComplete.
		facebook.authorize((Activity)mContext, new String[] {permission,permission2,permission3}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener()
		{
			//when success
			@Override
			public void onComplete(Bundle values)
			{
				// postToWall only queues an asynchronous request, so the success dialog is shown
				// before the post's result is known. The dialog is built through runOnUiThread so
				// that it is created on the UI thread.
				postToWall(Imageurl,title,text,url);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						Log.d("appdemo", "<SearchDetailActivity><FBAuthorize><facebook><DialogListener><runOnUiThread><run><In>");
				  	
						new AlertDialog.Builder(mContext)
						.setMessage(R.string.fb_share_success)
						.setPositiveButton(R.string.check, null)
						.show();
						
						Log.d("appdemo", "<SearchDetailActivity><FBAuthorize><facebook><DialogListener><runOnUiThread><run><Out>");

					}});
				
			}
			// Errors and cancellation are ignored: no post is made and the user sees no message.
			@Override
			public void onFacebookError(FacebookError e) 
			{

			}
			@Override
			public void onError(DialogError e) 
			{

				
			}
			@Override
			public void onCancel() 
			{

				
			}
		});
	 	Log.d("appdemo", "<SearchDetailActivity><FBAuthorize><Out>");

	}
	 
	//send data to Facebook with imgURL, caption, description, url
 	public void postToWall(String imgURL, String caption,String description, String url) 
 	{
 		Log.d("appdemo", "<SearchDetailActivity><postToWall><In>");
 	    // The feed fields are the picture, the link, a fixed name, the caption from the news title
 	    // and the description from the preview, all as FBAuthorize passes them.
 	    Bundle params = new Bundle();
 	    params.putString("picture", imgURL);
 	    params.putString("link", url);
 	    params.putString("name", "AppDemo");
 	    params.putString("caption", caption);
 	    params.putString("description", description);
 	    new JSONStringer();
 	    try 
 	    {
 	    	// actions is a JSON object string holding one name and link pair; if building it
 	    	// throws, the catch only logs and the post goes out without actions.
 	    	String actions = new JSONStringer().object().key("name").value("AppDemo").key("link").value("http://www.facebook.com/appclub").endObject().toString(); 
 	    	params.putString("actions", actions); 
 	    }
 	    catch (JSONException e) 
 	    {
 	    	Log.d("appdemo", "<SearchDetailActivity><postToWall><Exception><"+e.toString()+"><"+e.getMessage()+">");
 	    	e.printStackTrace();
 	    }
 	    // The request runs asynchronously under the session set by authorize. Every callback is
 	    // empty, so neither success nor failure is observed here.
 	    mAsyncRunner.request("me/feed", params, "POST", new AsyncFacebookRunner.RequestListener() 
 	    {
 	    
 	        @Override
 	        public void onComplete(String response,Object state) 
 	        {
 	        

 	        }

 	        @Override
 	        public void onIOException(IOException e, Object state) 
 	        {
 	            

 	        }

 	        @Override
 	        public void onFileNotFoundException(FileNotFoundException e,Object state) 
 	        {

            
 	        }

 	        @Override
 	        public void onMalformedURLException(MalformedURLException e,Object state) 
 	        {

         

 	        }

 	        @Override
 	        public void onFacebookError(FacebookError e, Object state) 
 	        {

         
 	        }
 	    }, null);
	 	Log.d("appdemo", "<SearchDetailActivity><postToWall><Out>");

 	}
 	
 	
 	 
 	
 	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("appdemo", "<SearchDetailActivity><onActivityResult><In>");
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result is forwarded to the Facebook SDK, so an authorization that returns through
		// an activity result can finish and reach the DialogListener in FBAuthorize.
		facebook.authorizeCallback( requestCode, resultCode, data);
		
	 	Log.d("appdemo", "<SearchDetailActivity><onActivityResult><Out>");

	}
 	
 
}
