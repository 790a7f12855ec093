/*
 * Shows one news article built from intent extras: title, date, link and an HTML body. Before the
 * body is loaded into a WebView with a fixed base URL, filterImageSizes scales its img tags to a
 * width of 340. Taps on links in the page go through handleUrl: http and https links open in
 * CustomWebView, tel links open the dialer, and mailto links start a parsed intent. The menu
 * offers search and share. Share records an analytics event, then sends the title and link as
 * plain text through a chooser.
 */
package com.teltario.ia.asusapp.Phone.News;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.base.app.LocalizedText;
import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.CustomWebView;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.net.URISyntaxException;

/**
 * The title and link fields are filled in onCreate and later read by shareNews.
 */
public class NewsDetailActivity extends BaseActivity2{
    private final String TAG = "NewsDetailActivity";

    private String title;
    private String link;

    /**
     * This always returns true, so the WebView never loads a tapped URL itself. Schemes other than
     * http, https, tel and mailto are simply ignored.
     */
    private boolean handleUrl( String url )
    {
        if ( url.startsWith("http:") || url.startsWith("https:") )
        {
            LogTool.log(Log.DEBUG, "Sam", "shouldOverrideUrlLoading");

            // The intent carries the URL, a supportSSO flag set to false, and the localized news
            // label as its action.
            Intent news_web = new Intent( context, CustomWebView.class )
                    .setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION )
                    .putExtra( "url", url )
                    .putExtra("supportSSO", false)
                    .setAction( context.getResources().getString( R.string.phone_home_news ) );
            context.startActivity( news_web );
        }
        else if( url.startsWith("tel:") ){
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // If no app can dial, the user sees the service_disable dialog. For mailto,
                // failures below are only logged.
                DialogUtil.show(context, R.string.service_disable);
                LogTool.log(TAG, "onCreate", e, 0);
            }
        }
        else if( url.startsWith("mailto:") ){
            try
            {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                context.startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e)
            {
                e.printStackTrace();
                LogTool.log(TAG, "onCreate", e, 1);
            }
        }
        return true;
    }
    
    /**
     * Rewrites each <img ...> tag, up to its ">", in turn. Every processed tag is renamed to "<JSP#img" so the
     * contains("<img") loop moves on, and the name is restored at the end. Any exception returns
     * the input unchanged, because content is overwritten only after the loop completes.
     */
    private String filterImageSizes(String content)
    {
    	LogTool.log(TAG, "imgSizefilter", LogTool.InAndOut.In );

        String result = content;
        try {
            while (result.contains("<img")) {
                int imgStart = result.indexOf("<img");
                // imgEnd points at the ">" itself, so the tag text excludes it and the ">" stays
                // in the remainder appended after the rewritten tag.
                int imgEnd = result.indexOf(">", imgStart);
                String imgTag = result.substring(imgStart, imgEnd);
                // For example, `<img src="a.gif"` is only renamed, while `<img src="a.jpg"
                // width="680" height="510"` is resized by newImageSize.
                if (isGif(imgTag)) {
                    //	mark the tag as processed; GIFs keep their original size
                    imgTag = imgTag.replaceAll("<img", "<JSP#img");
                    result = result.substring(0, imgStart) + imgTag + result.substring(imgEnd, result.length());
                } else {
                    String newImgTag = newImageSize(imgTag);
                    result = result.substring(0, imgStart) + newImgTag + result.substring(imgEnd, result.length());
                }
            }
            // Turns every processed tag back into a normal img tag. This runs only after the loop
            // has found no unprocessed "<img" left.
            result = result.replaceAll("<JSP#img", "<img");
            LogTool.logEnd( TAG, "imgSizefilter" );
            content = result;
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.log(TAG, "imgSizefilter", e);
        }

        return content;
    }
    
    private String newImageSize(String img)
    {
    	LogTool.log(TAG, "newImageSize", LogTool.InAndOut.In );

        // Three cases are handled. If the tag is narrower than 340 it is only renamed. If it is
        // wider, it is scaled to width 340 with the same aspect ratio. If it lacks either
        // attribute, a fixed 340 by 255 size is inserted right after the tag name.
        if (img.contains("width=") && img.contains("height=")) {

            String width = getWidth(img);
            String height = getHeight(img);
            String newWidth = "340";
            // A value that is not a plain integer, such as "50%", makes Integer.valueOf throw a
            // NumberFormatException. That exception reaches the catch in filterImageSizes, which
            // then returns the original content.
            if (Integer.valueOf(width) < Integer.valueOf(newWidth)) {

                img = img.replaceAll("<img", "<JSP#img");
                LogTool.log(TAG, "imgSizefilter", 0);

            } else {

                double heightV = Integer.valueOf(height);
                double widthV = Integer.valueOf(width);
                // Example: a 680 by 510 image gives floor(510 / 680 * 340) = 255, so the tag
                // becomes width="340" height="255".
                String newHeight = String.valueOf((int) Math.floor(heightV / widthV * Integer.valueOf(newWidth)));
                // Attributes are matched per space-separated token and rejoined with a single
                // space, which leaves a space before the tag's closing ">".
                String[] imgTags = img.split(" ");
                for (int i = 0; i < imgTags.length; i++) {
                    if (imgTags[i].contains("width="))
                        imgTags[i] = imgTags[i].split("=")[0] + "=\"" + newWidth + "\"" + (imgTags[i].endsWith("/") ? "/" : "");
                    if (imgTags[i].contains("height="))
                        imgTags[i] = imgTags[i].split("=")[0] + "=\"" + newHeight + "\"" + (imgTags[i].endsWith("/") ? "/" : "");
                }
                String newImage = "";
                for (String s : imgTags)
                    newImage += s + " ";
                img = newImage.replaceAll("<img", "<JSP#img");
                LogTool.log(TAG, "imgSizefilter", 1);

            }

        } else {

            // A tag with no size, such as `<img src="a.jpg"`, becomes `<JSP#img width="340"
            // height="255" src="a.jpg"`.
            img = img.replaceAll("<img", "<JSP#img width=\"340\" height=\"255\"");
            LogTool.log(TAG, "imgSizefilter", 2);

        }

        return img;
    }
    
    private boolean isGif( String img )
    {
    	LogTool.log( TAG, "isGif", LogTool.InAndOut.In );

        boolean isGIF = true;
        String[] imgArray = img.split(" ");
        for( String s: imgArray)
        {  
            // Only the first token containing src= decides the result. The three characters before
            // the closing quote are compared, so for "pic.gif" substring(5, 8) gives gif. A tag
            // with no src token counts as not a GIF.
            if( s.contains("src="))
            {
                String[] src = s.split("=");
                String img_name = src[1].substring(src[1].length()-4,src[1].length()-1);
                if( img_name.equals("gif"))
                    LogTool.log(TAG, "isGif", 0);
                else
                {
                    LogTool.log(TAG, "isGif", 1);
                    isGIF = false;
                }
                return isGIF;
            }
        }

        LogTool.log( TAG, "isGif", 2 );

        return false;
    }
    
    private String getHeight( String img )
    {
    	LogTool.log( TAG, "getHeight", LogTool.InAndOut.In );

        String[] imgArray = img.split(" ");
        for( String s: imgArray)
        {
            if( s.contains("height="))
            {   //get rid of quote sign. i.e.  height="45"   to    45
                // The value is assumed to be quoted. Slashes are stripped and the first and last
                // characters are dropped, so height="45"/ gives 45.
                String[] tmp = s.replace("/", "").split("=");
                int len = tmp[1].length();
                String height = tmp[1].substring(1,len-1);
                return height;
            }

        }

        LogTool.logEnd( TAG, "getHeight" );

        // This fallback is returned only when no space-separated token contains height=.
        return "192";
    }
    
    private String getWidth( String img )
    {
    	LogTool.log( TAG, "getWidth", LogTool.InAndOut.In );

        String[] imgArray = img.split(" ");
        for( String s: imgArray)
        {
            if( s.contains("width="))
            {
                String[] tmp = s.replace("/", "").split("=");
                int len = tmp[1].length();
                String width = tmp[1].substring(1,len-1);
                return width;
            }
        }

        LogTool.logEnd( TAG, "getWidth" );
        
        // This fallback is returned only when no space-separated token contains width=.
        return "340";
    }
    
    private void shareNews()
    {
    	LogTool.log( TAG, "newsShare", LogTool.InAndOut.In );

        try
        {
        	Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title );
            // The shared text is the raw Link extra, and the subject is the raw Title extra stored
            // in onCreate.
            sendIntent.putExtra(Intent.EXTRA_TEXT, link);
            context.startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.menu_share)));
            overridePendingTransition(0, 0);
        }
        catch( ActivityNotFoundException e )
        {
            e.printStackTrace();

            LogTool.log(TAG, "newsShare", e);
        }

        LogTool.log( TAG, "newsShare", LogTool.InAndOut.Out );
    }
    
    private void shareArticle()
    {
    	LogTool.log( TAG, "share", LogTool.InAndOut.In );

    	// analyticsPage is set in onCreate, so the event path ends with "/Detail/Share".
    	AnalyticsTracker.track("List", "clicked", analyticsPage+"/Share");

    	shareNews();

        LogTool.log( TAG, "share", LogTool.InAndOut.Out );
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        LogTool.log( TAG, "onCreate", LogTool.InAndOut.In );

        setContentView( R.layout.news_detail );
        setToolbar( (Toolbar) findViewById( R.id.toolbar ) );

        getActionBarHelper().setTitle(getResources().getString(R.string.phone_home_news));

        analyticsPage = AnalyticsTracker.path("News")+"/Detail";

        // These fields keep the raw extras for sharing. The local TextView named title below
        // shadows the field and shows LocalizedText.format of the same extra.
        title = getIntent().getStringExtra( "Title" );
        link = getIntent().getStringExtra( "Link" );

        TextView pubDate = (TextView) findViewById( R.id.phone_news_date );
        pubDate.setText( getIntent().getStringExtra( "date" ) );

        TextView title = (TextView) findViewById( R.id.phone_news_title );
        title.setText(LocalizedText.format(getIntent().getStringExtra("Title")));

        WebView content = (WebView) findViewById( R.id.phone_news_content );
        content.setWebViewClient( new WebViewClient() );
        content.getSettings().setDefaultFontSize(15);
        content.getSettings().setDefaultTextEncodingName("UTF-8");
        content.setVerticalScrollBarEnabled(false);

        // allow mixed content so http resources still load
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        
        //	set image scaling for zoom-in action on the image
        content.getSettings().setLoadWithOverviewMode(true);

        // This client replaces the plain one set above. Both overloads route to handleUrl,
        // covering newer platforms that pass a WebResourceRequest and older ones that pass a
        // String URL.
        content.setWebViewClient( new WebViewClient()
        {

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
            {
                return handleUrl( request.getUrl().toString() );
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {
                return handleUrl( url );
            }
        });
        // Returning true for ACTION_MOVE consumes drag events, so the WebView does not scroll on
        // them. Taps still reach the WebView, so links keep working.
        content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE)
					return true;                
	            return false;
			}
		});
        // Relative URLs inside the article body resolve against this base URL.
        String linkUri = "http://www.teltario.com";
        // If the WebContent extra is missing, filterImageSizes hits an exception inside its try
        // and returns null, which is then passed as the page data.
        String htmlData = filterImageSizes( getIntent().getStringExtra("WebContent") );
        content.loadDataWithBaseURL(
                linkUri,
                htmlData,
                "text/html",
                "utf-8",
                null);

        RelativeLayout root = (RelativeLayout) findViewById( R.id.root_layout );
        LayoutInflater inflater = LayoutInflater.from( this );
        LinearLayout search = (LinearLayout) inflater.inflate( R.layout.search_layout, null );
        // This is the same search-bar setup as the news list screen: the bar is added as the last
        // child and drawn on top.
        root.addView( search, root.getChildCount() );
        addSearchLayout( search );

        LogTool.log( TAG, "onCreate", LogTool.InAndOut.Out );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        LogTool.log( TAG, "onCreateOptionsMenu", LogTool.InAndOut.In );

        getMenuInflater().inflate( R.menu.main, menu );

        if( menu != null )
        {
        	MenuItem item = menu.findItem( R.id.menu_search );

        	item.setVisible( true );

        	// Sharing is offered only on the detail screen and is handled by shareArticle.
        	item = menu.findItem( R.id.menu_sharing );

        	item.setVisible( true );
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        LogTool.log( TAG, "onDestroy", LogTool.InAndOut.In );

        super.onDestroy();

        LogTool.log( TAG, "onDestroy", LogTool.InAndOut.Out );
    }

    @Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
        LogTool.log( TAG, "onOptionsItemSelected", LogTool.InAndOut.In );

        switch( item.getItemId() )
		{
            case R.id.menu_search:
            	openSearch();
            	break;
            case R.id.menu_sharing:
            	shareArticle();
            	break;
		}

        LogTool.logEnd( TAG, "onOptionsItemSelected" );

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onStart()
    {
    	// screenName is assigned before super.onStart(), so it is already set when the
    	// superclass's onStart runs.
    	screenName = "News-Detail";
        super.onStart();

        LogTool.log( TAG, "onStart", LogTool.InAndOut.In );
        LogTool.log( TAG, "onStart", LogTool.InAndOut.Out );
    }
}
