/*
 * Shows one article. onCreateView reads the article's fields from the fragment arguments, rewrites
 * the HTML body so images and embedded frames fit a width of 340, and loads it into a WebView that
 * ignores drag moves. It also builds a share handler with three choices: post to a Facebook wall
 * after login, open a Twitter intent page, or download the thumbnail on a background thread and
 * then open an email chooser on the UI thread. The facebook object and its async runner are shared
 * by FBAuthorize, postToWall and onActivityResult, which hands login results back to the SDK.
 */
package com.teltario.ia.asusapp.Phone.Home.HOMECIO;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.DownloadImage;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class HomeCIO_detail_fragment extends Fragment {

    private TabGroupActivity      parentActivity;
    private String                title;
    private WebView               content;
    /**
     * These four article fields are set in onCreateView and read later by the share handler, so
     * that handler is only valid after onCreateView has run.
     */
    private String                cio_image;
    private String                cio_title;
    private String                cio_content;
    private String                cio_link;
    /**
     * Built in onCreateView. Choice 0 is Facebook, 1 is Twitter and 2 is email; any other value
     * does nothing.
     */
    private DialogInterface.OnClickListener shareClick;
    /**
     * Shown just before the email attachment download starts and dismissed on the UI thread once
     * the download returns.
     */
    private LoadingProgressDialog loadingDialog;
    
    /**
     * One Facebook session object, used for login in FBAuthorize, for posting through mAsyncRunner
     * and for finishing login in onActivityResult.
     */
    private Facebook           facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    
    /**
     * Sends Graph API requests for the same facebook object without blocking the caller and
     * reports each outcome through a listener.
     */
    private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("myasus", "<HomeCIO_detail_fragment><onCreate><In>");
        
        
        Log.d("myasus", "<HomeCIO_detail_fragment><onCreate><Out>");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d("myasus", "<HomeCIO_detail_fragment><onResume><In>");
        
    }
    
    private void ShareToRenren(String url, String title, String picurl, String text){
        Log.d("myasus", "<HomeCIO_detail_fragment><ShareToRenren><In>");
        // Builds the share dialog address by plain concatenation, so url, title, picurl and text
        // go into the query exactly as passed, then opens it with ACTION_VIEW in whatever app
        // handles the link.
        String renrenSharURL = "http://widget.renren.com/dialog/share?url="+url+
                               "&title="+title+
                               "&pic="+picurl+
                               "&description="+text +
                               "&message=From MyASUS app";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(renrenSharURL));
        startActivity(i);
        Log.d("myasus", "<HomeCIO_detail_fragment><ShareToRenren><Out>");
    }
    
    private void ShareToWeibo(String url, String title){
        Log.d("myasus", "<HomeCIO_detail_fragment><ShareToWeibo><In>");
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/*");
 
        // Lists every activity that accepts a plain-text ACTION_SEND. If that list is empty, the
        // method opens nothing at all.
        List<ResolveInfo> resInfo = parentActivity.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {
                // Takes the first match whose package or activity name contains "weibo" in any
                // letter case. It fills the text as the title, a newline and the url, and pins the
                // intent to that package.
                if (info.activityInfo.packageName.toLowerCase().contains("weibo") || 
                        info.activityInfo.name.toLowerCase().contains("weibo") ) {
                    share.putExtra(Intent.EXTRA_TEXT, title+"\n"+url);
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                    }
                }
                // When no such app is installed, falls back to the web share page, passing url and
                // title in its query.
                if (!found){
                    Log.d("myasus", "<HomeCIO_detail_fragment><ShareToWeibo><not find>");
                    String serviceurl = "http://service.weibo.com/share/share.php?url="+url+"&title="+title;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(serviceurl));
                    startActivity(i);
                
                }
                else {
                    Log.d("myasus", "<HomeCIO_detail_fragment><ShareToWeibo><find>");
                    // A chooser still appears, but setPackage limits it to the matched app.
                    startActivity(Intent.createChooser(share, "Select"));
                }
        }
        Log.d("myasus", "<HomeCIO_detail_fragment><ShareToWeibo><Out>");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.d("myasus", "<HomeCIO_detail_fragment><onStop><In>");
        
        
        Log.d("myasus", "<HomeCIO_detail_fragment><onStop><Out>");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("myasus", "<HomeCIO_detail_fragment><onCreateView><In>");
        
        View v=inflater.inflate(R.layout.cio_detail, container, false);
        // The activity hosting this fragment sits inside a TabGroupActivity. That parent, not
        // getActivity() itself, serves as the context for the dialog, the package manager,
        // UI-thread posts and Facebook login.
        parentActivity = (TabGroupActivity) this.getActivity().getParent();
        loadingDialog = new LoadingProgressDialog(parentActivity);
        
        // Expects the arguments to hold "title", "Title", "excerpt", "url", "thumbnail",
        // "content", "date", "author" and "views". "content" must be non-null, since toString is
        // called on it.
        Bundle args = getArguments();
        this.title = args.getString("title"); 
        
        TextView date    = (TextView)v.findViewById(R.id.phone_home_cio_date);
        TextView title   = (TextView)v.findViewById(R.id.phone_home_cio_title);
        content          = (WebView)v.findViewById(R.id.phone_home_cio_content);
        TextView author  = (TextView)v.findViewById(R.id.phone_home_author);
        TextView viewer  = (TextView)v.findViewById(R.id.article_viewer);
        
        cio_title = args.getString("Title");
        cio_content = args.getString("excerpt");
        cio_link = args.getString("url");
        cio_image = args.getString("thumbnail");

        shareClick = new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                // Facebook: login comes first, and the wall post happens only in the login success
                // callback.
                case 0:
                    FBAuthorize(cio_image,cio_title ,cio_content ,cio_link );
                    break;
                // Twitter: opens the tweet intent page in whatever app handles the link.
                case 1:
                    // The link and title are URL-encoded before they go into the query.
                    String url = "http://www.twitter.com/intent/tweet?url="+Uri.encode(cio_link)+"&text="+Uri.encode(cio_title);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    break;
                // Email: the thumbnail is downloaded off the UI thread, and the chooser is then
                // built back on the UI thread.
                case 2:
                    Thread downloadThread = new Thread(new Runnable() {
                        private File imageFile;
                        
                        @Override
                        public void run() {
                            String imgurl = cio_image;
                            // Runs on the worker thread. The download finishes before the UI
                            // runnable is posted, so imageFile is set by the time that runnable
                            // reads it.
                            imageFile = getFileFromUrl(imgurl);

                            parentActivity.runOnUiThread(new Runnable(){
                                public void run(){
                                    loadingDialog.dismiss();
                                    final Intent email = new Intent(android.content.Intent.ACTION_SEND);
                                    email.putExtra(android.content.Intent.EXTRA_TEXT, cio_content+ "\n" + cio_link);
                                    email.putExtra(android.content.Intent.EXTRA_SUBJECT,cio_title);
                                    // The image is attached only when the downloaded file is
                                    // longer than 473 bytes; otherwise the mail carries just the
                                    // text and subject.
                                    if(imageFile.length() > 473){
                                        email.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                                    }
                                    email.setType("message/rfc822");
                                    parentActivity.startActivity(Intent.createChooser(email, "Choose Email Client"));
                                }
                            });
                        }
                        // Names the local file after the URL's last path segment, so
                        // ".../img/cover.jpg" gives "cover.jpg". It then wraps the path that
                        // DownloadImage.download returns.
                        private File getFileFromUrl(String imageUrl){
                            DownloadImage download = new DownloadImage(parentActivity);
                            Uri uri = Uri.parse(imageUrl);
                            File file = new File(uri.toString());
                            String imageName = file.getName();
                            String FilePath = download.download(imageUrl,imageName);
                            File imageFile = new File(FilePath);
                            return imageFile;
                        }
                    });
                    // The dialog is shown before start() so it is already up when the worker's UI
                    // runnable dismisses it.
                    loadingDialog.show();
                    downloadThread.start();
                    break;
                default:
                    break;
                }
            }
            
        }; 
        
        String webContent = args.getString("content").toString();
        // Images are resized first, then four line breaks pad the end. Only iframes whose opening
        // reads exactly width 610 and height 458 are swapped for 340 by 255, close to the same
        // shape.
        webContent = imgSizefilter(webContent);
        webContent += "</br></br></br></br>"; 
        webContent = webContent.replaceAll("<iframe width=\"610\" height=\"458\"","<iframe width=\"340\" height=\"255\"");
        // Uses default font size 15, UTF-8 text, DOM storage, app cache and database support, no
        // horizontal scrollbar, and a single-column layout that fits content to the view width.
        content.getSettings().setDefaultFontSize(15);
        content.getSettings().setDefaultTextEncodingName("UTF-8");
        content.getSettings().setDomStorageEnabled(true);
        content.getSettings().setAppCacheEnabled(true);
        content.getSettings().setDatabaseEnabled(true);
        content.setHorizontalScrollBarEnabled(false);
        content.getSettings().setLoadWithOverviewMode(true);
        content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        content.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume move events so the content does not scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        
        date.setText(args.getString("date"));
        title.setText(cio_title);
        author.setText("作者: : " +args.getString("author"));
        viewer.setText("人氣 : "+args.getString("views"));
        // Loaded with a base URL so that "#" and "%" in the article are not read as URL escapes.
        content.loadDataWithBaseURL(null, webContent, "text/html", "UTF-8", null);
        Log.d("myasus", "<HomeCIO_detail_fragment><onCreateView><Return>");
        
        return v;
    }   
    
    /**
     * Rewrites every <img .../> tag: GIFs stay unchanged and all others go through newImageSize.
     * Each handled tag is renamed to "<JSP#img" so contains("<img") moves on to the next one.
     * A tag ends at the first ">" after "<img"; every "<img" needs a later ">", or indexOf returns
     * -1 and substring throws.
     */
    private String imgSizefilter(String original){
        Log.d("myasus", "<HomeCIO_detail_fragment><imgSizefilter><In>");
        int start,end;
        String tmp;
        while(original.contains("<img")){
            start = original.indexOf("<img");
            // Cuts the tag up to, but not including, its ">". The rebuild keeps that ">" through
            // original.substring(end), so `<img src="a.jpg" >` gives tmp `<img src="a.jpg" `.
            end = original.indexOf(">", start);
            tmp = original.substring(start, end);
            
            if(isGif(tmp)){
                tmp = tmp.replaceAll("<img", "<JSP#img");
                original = original.substring(0, start) + tmp +original.substring(end , original.length());
            }
            else
                original = original.substring(0, start) + newImageSize(tmp) + original.substring(end , original.length());
            
        }
        // Restores every renamed tag once no plain "<img" is left, including tags renamed inside
        // newImageSize.
        original = original.replaceAll("<JSP#img", "<img");
        
        Log.d("myasus", "<HomeCIO_detail_fragment><imgSizefilter><Out>");
        return original;
    }
    
    /**
     * Takes one tag without its closing ">", limits it to width 340 and always renames it so the
     * loop in imgSizefilter moves on. When both attributes exist, their values must be plain
     * integers after quotes are stripped, or Integer.valueOf throws NumberFormatException.
     */
    private String newImageSize(String ori){
        Log.d("myasus", "<HomeCIO_detail_fragment><newImageSize><In>");
        String s;
        if(ori.contains("width=") && ori.contains("height=")){
            String width = getWidth(ori);
            String height =getHeight(ori);
            
            // Only images 340 or wider are scaled. For example, width="680" height="510" gives
            // ratio 0.75 and a new height of floor(340*0.75) = 255, so the tag becomes width="340"
            // height="255".
            if( Integer.valueOf(width) >= 340){
                double ratio = (double)Integer.valueOf(height) / Integer.valueOf(width);
                String new_height = String.valueOf( (int)Math.floor(340 * ratio) );
                // Splits on single spaces and rewrites each token containing width= or height=,
                // keeping the text before its "=" as the attribute name. It then rejoins the
                // tokens with a space after each one, so the result ends with a trailing space.
                String[] tmp = ori.split(" ");
                String[] tmp2;
                int i;
                
                for(i = 0 ; i < tmp.length; i++){
                    if(tmp[i].contains("width=")){
                        tmp2 = tmp[i].split("=");
                        tmp[i] = tmp2[0] + "=\"340\"";
                    }
                    if(tmp[i].contains("height=")){
                        tmp2 = tmp[i].split("=");
                        tmp[i] = tmp2[0] + "=\"" + new_height + "\"";
                    }
                }
                String new_img = "";
                for(i = 0 ; i < tmp.length ; i++)
                    new_img = new_img +tmp[i] + " ";
                s = new_img.replaceAll("<img", "<JSP#img");
                Log.d("myasus", "<HomeCIO_detail_fragment><newImageSize><Return new_img>");
                return s;
            }
            else
                s = ori.replaceAll("<img", "<JSP#img");
        }
        else{
            // A tag missing either attribute gets width 340 and height 255 inserted right after
            // the tag name, in front of whatever attributes it already has.
            s = ori.replaceAll("<img", "<JSP#img width=\"340\" height=\"255\"");
            Log.d("myasus", "<HomeCIO_detail_fragment><newImageSize><Return ori>");
        }
        return s;
    }
    
    /**
     * Checks only the first token containing "src=": it compares the three characters before that
     * value's last character with "gif". So src="pic.gif" matches through its closing quote, while
     * any other final character such as a trailing "/" does not. A value shorter than four
     * characters makes substring throw, and a tag with no src= token counts as not a GIF.
     */
    private boolean isGif(String ori){
        Log.d("myasus", "<HomeCIO_detail_fragment><isGif><In>");
        String[] tmp = ori.split(" ");
        String ext ="", tmp2[];
        for(int i = 0 ; i<tmp.length ; i++){
            if(tmp[i].contains("src=")){
                tmp2 = tmp[i].split("=");
                ext = tmp2[1].substring(tmp2[1].length()-4, tmp2[1].length()-1);
                if(ext.equals("gif")){
                    Log.d("myasus", "<HomeCIO_detail_fragment><isGif><Return><ext.equals(gif)>");
                    return true;
                }
                else{
                    Log.d("myasus", "<HomeCIO_detail_fragment><isGif><Return><else>");
                    return false;
                }
            }
        }
        return false;
    }    
    
    /**
     * Strips quotes, slashes and ">" from the first "height=" value: height="255"/> gives "255".
     * Returns "192" when no token matches.
     */
    private String getHeight(String input){
        Log.d("myasus", "<HomeCIO_detail_fragment><getHeight><In>");
        String tmp[] = input.split(" ");
        String tmp2[];
        String s;
        String height_txt;
        for(int i = 0 ; i < tmp.length; i++){
            if(tmp[i].contains("height=")){
                tmp2 = tmp[i].split("=");
                height_txt = tmp2[1].replaceAll("[\"'/>]", "");
                
                Log.d("myasus", "<HomeCIO_detail_fragment><Return height_txt>");
                return height_txt;
            }
        }
        s = new String("192");
        Log.d("myasus", "<HomeCIO_detail_fragment><Return 192>");
        return s;
    }
    
    /**
     * Parses the same way as getHeight, but for the first width= token, so width='680' gives
     * "680". Returns "340" when no token matches.
     */
    private String getWidth(String input){
        Log.d("myasus", "<HomeCIO_detail_fragment><getWidth><In>");
        String tmp[] = input.split(" ");
        String tmp2[];
        String s;
        String width_txt;
        for(int i = 0 ; i < tmp.length; i++){
            if(tmp[i].contains("width=")){
                tmp2 = tmp[i].split("=");
                width_txt = tmp2[1].replaceAll("[\"'/>]", "");
                
                Log.d("myasus", "<HomeCIO_detail_fragment><Return height_txt>");
                return width_txt;
            }
        }
        s = new String("340");
        Log.d("myasus", "<HomeCIO_detail_fragment><Return 340");
        return s;
    }
    
    /**
     * Builds the feed post parameters: picture, link, caption and description come from the
     * arguments, while the name is fixed.
     */
    public void postToWall(String imgURL, String caption, String description, String url){
        Log.d("myasus", "<HomeCIO_detail_fragment><postToWall><In>");
        Bundle params = new Bundle();
        params.putString("picture", imgURL);
        params.putString("link", url);
        params.putString("name", "MyASUS");
        params.putString("caption", caption);
        params.putString("description", description);
        Log.d("JSP", "PARAMS = "+ params.toString());
        
        JSONStringer js = new JSONStringer();
        try {
            // Adds one action link encoded as a JSON object with name and link keys. If building
            // it throws JSONException, the post is still sent, just without actions.
            params.putString("actions",
                    new JSONStringer().object().key("name").value("MyASUS")
                        .key("link").value("http://www.facebook.com/examplepage").endObject().toString());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
        // Sends the POST to the signed-in user's feed without blocking. The listener only logs a
        // code per outcome, 1 for success and 2 to 5 for each failure type, so nothing is shown to
        // the user.
        mAsyncRunner.request("me/feed", params, "POST", 
                new AsyncFacebookRunner.RequestListener(){
            @Override
            public void onComplete(String response, Object state) {
                Log.d("JSP", "1");
            }

            @Override
            public void onIOException(IOException e, Object state) {
                Log.d("JSP", "2");
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e,
                    Object state) {
                Log.d("JSP", "3");
            }

            @Override
            public void onMalformedURLException(MalformedURLException e,
                    Object state) {
                Log.d("JSP", "4");
            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {
                Log.d("JSP", "5");
            }
        }, null);
        Log.d("myasus", "<HomeCIO_detail_fragment><postToWall><Out>");
    }
    
    /**
     * Starts login with the email, publish_stream and read_stream permissions and forces the
     * dialog-based flow. Only onComplete posts, using the four values captured from the share
     * handler; errors and cancel are only logged.
     */
    private void FBAuthorize(final String Imageurl,final String title,final String text, final String url){
        Log.d("myasus", "<HomeCIO_detail_fragment><FBAuthorize><In>");
        facebook.authorize(parentActivity, new String[]{"email","publish_stream","read_stream"},
                Facebook.FORCE_DIALOG_AUTH,new Facebook.DialogListener(){

            @Override
            public void onComplete(Bundle values) {
                Log.d("JSP","onComplete");
                
                postToWall(Imageurl,title,text,url);
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                
            }
            
            @Override
            public void onFacebookError(FacebookError e) {
                Log.d("JSP","onFacebookError E = "+e.toString());
            }
            
            @Override
            public void onError(DialogError e) {
                Log.d("JSP","onError E = " +e.toString());
            }
            
            @Override
            public void onCancel() {
                Log.d("JSP","onCancel ");
            }
            });
        Log.d("myasus", "<HomeCIO_detail_fragment><FBAuthorize><Out>");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("myasus", "<HomeCIO_detail_fragment><onActivityResult><In>");
        // Passes every result to the SDK so that a login which returned through an activity result
        // can finish and reach the dialog listener.
        facebook.authorizeCallback(requestCode, resultCode, data);
        Log.d("myasus", "<HomeCIO_detail_fragment><onActivityResult><Out>");
    }
    
}
