/*
 * Shows one news article inside a tab group: the title, date, HTML body and link come from intent
 * extras. The body passes through imgSizefilter, which marks each GIF tag unchanged and hands
 * every other img tag to newImageSize. newImageSize scales the width to 340 and the height by the
 * same ratio, reading the old values through getWidth and getHeight. The WebView routes tapped
 * links by scheme instead of navigating. The lifecycle methods set the main activity's action bar
 * entries, and newsShare sends the stored title and link through a chooser.
 */
package com.teltario.ia.asusapp.Phone.Home.News;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import java.net.URISyntaxException;

public class News_Detail_Fragment extends TabGroupChildActivity {

    private final String className = News_Detail_Fragment.class.getSimpleName();
    private String news_title;
    private String news_link;
    private TabGroupActivity parentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        ((MyGlobalVars) this.getApplicationContext()).getTracker(
                MyGlobalVars.Api.getLangTwo());

        // getParent() must be a TabGroupActivity or this cast throws; the link handler, onResume
        // and newsShare all rely on parentActivity.
        this.parentActivity = (TabGroupActivity) getParent();
        setContentView(R.layout.news_detail);
        String title = getIntent().getStringExtra("Title");
        String date = getIntent().getStringExtra("date");
        String webContent = getIntent().getStringExtra("WebContent");
        news_title = getIntent().getStringExtra("Title");
        news_link = getIntent().getStringExtra("Link");

        TextView Date = (TextView) findViewById(R.id.phone_news_date);
        Date.setText(date);

        TextView Title = (TextView) findViewById(R.id.phone_news_title);
        Title.setText(title);

        WebView web = (WebView) findViewById(R.id.phone_news_content);

        web.setWebViewClient(new WebViewClient());
        web.getSettings().setDefaultFontSize(15);
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        web.setVerticalScrollBarEnabled(false);
        web.getSettings().setLoadWithOverviewMode(true);

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") // open in livechat
                        || url.startsWith("https:")) {

                    LogTool.Message(Log.DEBUG, "Tony", "shouldOverrideUrlLoading");
                    Intent i = new Intent(parentActivity, LiveChatWeb.class);
                    i.putExtra("url", url);
                    i.putExtra("supportSSO", false);
                    i.setAction(parentActivity.getResources().getString(R.string.phone_home_news));
                    parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);

                } else if (url.startsWith("tel:")) { // 打电话
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed; it starts from the main activity.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        MyGlobalVars.mMain.startActivity(dialIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        LogTool.FunctionException(className, "onCreate", e, 0);
                    }
                } else if (url.startsWith("mailto:")) { // 开邮件
                    try {
                        Intent emailIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        parentActivity.startActivity(emailIntent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        LogTool.FunctionException(className, "onCreate", e, 1);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        LogTool.FunctionException(className, "onCreate", e, 1);
                    }
                }

                // Returning true for every URL keeps the WebView from navigating itself, so links
                // with any other scheme do nothing.
                return true;
            }
        });

        web.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallowing only ACTION_MOVE stops drag scrolling, while down and up events still
                // reach the WebView, so taps on links keep working.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;// disable drag webview
                }
                return false;
            }

        });

        webContent = imgSizefilter(webContent);
        // The fixed base URL lets relative image and link paths in the body resolve against that
        // host.
        web.loadDataWithBaseURL("http://www.teltario.com", webContent, "text/html", "utf-8", null);

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }


    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
        MyGlobalVars app = (MyGlobalVars) getApplicationContext();
        // Reports the "News" tracking name each time the screen starts, not only on first
        // creation.
        app.setGATrack("News");
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }


    @Override
    public void onStop() {

        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }


    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        // This screen also turns on the share entry, which newsShare serves.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();

        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(
                R.string.phone_home_news));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);

        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }


    /**
     * Each pass rewrites the first "<img" tag and marks it "<JSP#img", so the loop ends once no
     * unmarked tag is left. The markers go back to "<img" at the end. A tag ends at the first ">"
     * after "<img", so both "/>" and ">" close it.
     */
    private String imgSizefilter(String original) {
        LogTool.FunctionInAndOut(className, "imgSizefilter", LogTool.InAndOut.In);
        int start;
        int end;
        String tmp;

        while (original.contains("<img")) {
            start = original.indexOf("<img");
            // For the tag <img src="a.png"> at index 0, ">" is at 16, so end is 15 and
            // substring(0, 17) is the whole tag.
            end = original.indexOf(">", start) - 1;

            // end + 2 keeps the closing ">" inside the tag.
            tmp = original.substring(start, end + 2);// get a tag
            // GIF tags are only marked, so their size is never changed.
            if (isGif(tmp)) {
                tmp = tmp.replaceAll("<img", "<JSP#img");// add prefix to tag
                original =
                        original.substring(0, start) + tmp
                                + original.substring(end + 2, original.length());
            } else {
                original =
                        original.substring(0, start) + newImageSize(tmp)
                                + original.substring(end + 2, original.length());
            }
        }

        // The marker contains no regex metacharacters, so replaceAll restores it literally.
        original = original.replaceAll("<JSP#img", "<img");// delete prefix
        LogTool.FunctionReturn(className, "imgSizefilter");
        return original;
    }


    /**
     * Returns the tag with the "<JSP#img" marker on every path, which is what lets the loop in
     * imgSizefilter move on. Tags narrower than 340 pixels or with non-numeric sizes are only
     * marked. Tags lacking either attribute get width 340 and height 255 inserted after the
     * marker.
     */
    private String newImageSize(String ori) {
        LogTool.FunctionInAndOut(className, "newImageSize", LogTool.InAndOut.In);
        String width;
        String height;
        String new_height;

        if (ori.contains("width=") && ori.contains("height=")) {
            width = getWidth(ori);
            height = getHeight(ori);
            // Width and height must be plain digits in quotes, such as width="680". Other values
            // leave the tag as it is.
            int w;
            int h;
            try {
                w = Integer.valueOf(width);
                h = Integer.valueOf(height);
            } catch (NumberFormatException e) {
                LogTool.FunctionReturn(className, "imgSizefilter", 0);
                return ori.replaceAll("<img", "<JSP#img");// add prefix to tag
            }
            if (w < 340) {
                LogTool.FunctionReturn(className, "imgSizefilter", 0);
                return ori.replaceAll("<img", "<JSP#img");// add prefix to tag
            }

            // Example: width="680" height="510" gives a ratio of 0.75 and a new height of 255;
            // 1000 by 333 gives 340 × 0.333 = 113.22, which is floored to 113.
            double ratio = (double) h / w;
            new_height = String.valueOf((int) Math.floor((340 * ratio)));

            // Attributes are found as space-separated tokens, so a token is rewritten only if the
            // attribute name and its value sit together without spaces.
            String tmp[] = ori.split(" ");
            for (int i = 0; i < tmp.length; i++) {
                if (tmp[i].contains("width=")) {
                    String tmp2[] = tmp[i].split("=");
                    // tmp2[0] keeps the attribute name, so width="680" becomes width="340".
                    tmp[i] = tmp2[0] + "=\"340\"";
                }

                if (tmp[i].contains("height=")) {
                    String tmp2[] = tmp[i].split("=");
                    tmp[i] = tmp2[0] + "=\"" + new_height + "\"";
                }
            }

            // Rejoining adds a space after every token, including the last one, so the rebuilt tag
            // ends with an extra space.
            String new_img = "";
            for (int i = 0; i < tmp.length; i++) {
                new_img += (tmp[i] + " ");
            }

            LogTool.FunctionReturn(className, "imgSizefilter", 1);
            return new_img.replaceAll("<img", "<JSP#img");// add prefix to tag
        } else {
            LogTool.FunctionReturn(className, "imgSizefilter", 2);
            return ori.replaceAll("<img", "<JSP#img width=\"340\" height=\"255\"");
        }
    }


    /**
     * Checks only the first token that contains "src="; with no such token the result is false.
     * For src="a.gif" the value is "a.gif" with its quotes, and substring(3, 6) takes the three
     * characters before the closing quote, here "gif". The comparison is case-sensitive.
     */
    private boolean isGif(String ori) {
        LogTool.FunctionInAndOut(className, "isGif", LogTool.InAndOut.In);
        String tmp[] = ori.split(" ");

        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].contains("src=")) {
                String tmp2[] = tmp[i].split("=");
                if (tmp2[1].substring(tmp2[1].length() - 4, tmp2[1].length() - 1).equals("gif")) {
                    LogTool.FunctionReturn(className, "isGif", 0);
                    return true;
                } else {
                    LogTool.FunctionReturn(className, "isGif", 1);
                    return false;
                }
            }
        }
        LogTool.FunctionReturn(className, "isGif", 2);
        return false;
    }


    /**
     * Strips the first and last character of the value, which are the quotes in height="510". The
     * default "192" is unused by newImageSize, which only calls this when "height=" is present.
     */
    private String getHeight(String input) {
        LogTool.FunctionInAndOut(className, "getHeight", LogTool.InAndOut.In);
        String[] tmp = input.split(" ");
        String value;

        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].contains("height=")) {
                String[] tmp2 = tmp[i].split("=");
                value = tmp2[1].substring(1, tmp2[1].length() - 1);
                return value;
            }
        }
        LogTool.FunctionReturn(className, "getHeight");
        return "192";
    }


    /**
     * Works like getHeight and returns the quoted value with its quotes removed. The default "340"
     * applies only when no token contains "width=".
     */
    private String getWidth(String input) {
        LogTool.FunctionInAndOut(className, "getWidth", LogTool.InAndOut.In);
        String[] tmp = input.split(" ");
        String value;

        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].contains("width=")) {
                String[] tmp2 = tmp[i].split("=");
                value = tmp2[1].substring(1, tmp2[1].length() - 1);
                return value;
            }
        }
        LogTool.FunctionReturn(className, "getWidth");
        return "340";
    }


    /**
     * Clears the action bar and sets only search and settings again, so the share entry that
     * onResume turned on is not set on the way out.
     */
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }


    /**
     * Shares the title as the subject and the link as the text through a system chooser started
     * from the parent. overridePendingTransition(0, 0) suppresses the transition animation. A
     * missing handler is logged instead of crashing.
     */
    public void newsShare() {
        LogTool.FunctionInAndOut(className, "newsShare", LogTool.InAndOut.In);
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, news_title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, news_link);
            parentActivity.startActivity(Intent.createChooser(sendIntent,
                    getResources().getText(R.string.menu_share)));
            overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            LogTool.FunctionException(className, "newsShare", e);
        }
        LogTool.FunctionInAndOut(className, "newsShare", LogTool.InAndOut.Out);
    }
}
