/*
 * Shows one news item inside a tab group: onCreate reads the title, date, HTML body and share link
 * from the launching Intent, then fills two text views and a WebView. Before the HTML is loaded,
 * imgSizefilter walks the image tags and uses isGif and newImageSize to rewrite each one, with a
 * temporary marker so each tag is handled once. Links tapped in the page never navigate the
 * WebView itself; they go to a child activity of the parent tab group, the dialer or a mail app.
 * onResume sets up the shared main activity's action bar, and newsShare sends the stored link
 * through a chooser.
 */
package com.teltario.ia.asusapp.more.NewNews;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class News_WebView extends TabGroupChildActivity {

    private final String className = News_WebView.class.getSimpleName();
    /**
     * Filled from the launching Intent's extras by getBundle; a missing extra leaves its field
     * null.
     */
    private String title, date, webContent, news_link;

    /**
     * The enclosing TabGroupActivity, cast from getParent() in onCreate, so this activity must be
     * hosted by one; child pages are started through it so they stay inside the same tab.
     */
    private TabGroupActivity parentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);

        // get parent
        parentActivity = (TabGroupActivity) getParent();

        setContentView(R.layout.news_detail);
        // setContentView must come first because findView looks up views in this layout, and
        // getBundle must run before findView, which reads the fields it fills.
        getBundle();
        findView();

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    private void getBundle() {
        LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.In);

        title = getIntent().getStringExtra("title");
        date = getIntent().getStringExtra("date");
        webContent = getIntent().getStringExtra("webContent");
        news_link = getIntent().getStringExtra("link");

        LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.Out);
    }

    private void findView() {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);

        TextView Title = (TextView) findViewById(R.id.news_title);
        Title.setText(title);

        TextView Date = (TextView) findViewById(R.id.news_date);
        Date.setText(date);

        WebView web = (WebView) findViewById(R.id.news_content);
        // These settings apply to the HTML loaded at the end of this method; UTF-8 matches the
        // encoding passed to loadDataWithBaseURL.
        web.getSettings().setDefaultFontSize(16);
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        web.setVerticalScrollBarEnabled(false);
        web.getSettings().setLoadWithOverviewMode(true);
        // Every link tapped in the page comes here. Returning true stops the WebView from loading
        // it, so the page stays on the news item, and schemes other than http, https, tel and
        // mailto do nothing.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links open in LiveChatWeb as a child of the tab group, with SSO off and the
                // news string as its action, so going back returns to this article in the same
                // tab.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    Intent i = new Intent(parentActivity, LiveChatWeb.class);
                    i.putExtra("url", url);
                    i.putExtra("supportSSO", false);
                    i.setAction(parentActivity.getResources().getString(
                            R.string.phone_home_news));
                    parentActivity.startChildActivity(LiveChatWeb.class
                            .toString(), i);

                } else if (url.startsWith("tel:")) {
                    try {
                        // ACTION_DIAL only puts the number in the dialer and does not place the
                        // call; it is started from the main activity held in MyGlobalVars.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        MyGlobalVars.mMain.startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app handles the dial or mail Intent; the error
                        // is logged and the tap has no effect.
                        e.printStackTrace();
                        LogTool.FunctionException(className, "findView", e, 0);
                    }

                } else if (url.startsWith("mailto:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        parentActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        LogTool.FunctionException(className, "findView", e, 1);
                    }
                }
                return true;

            }
        });

        // The field is replaced with the rewritten copy, and this must happen before loading
        // because the WebView only sees what is passed below.
        webContent = imgSizefilter(webContent);

        // The base URL lets relative links and image paths in the HTML resolve against that host.
        web.loadDataWithBaseURL("http://www.vendor.example", webContent,
                "text/html", "utf-8", null);

        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    @Override
    public void onResume() {
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        super.onResume();

        // All action bar buttons are cleared first, then search, share and setting are flagged in
        // the main activity's action_menu array; invalidateOptionsMenu makes it rebuild the menu
        // from that array.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();

        // The title string is read through the parent tab group's resources.
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(
                R.string.phone_home_news));

        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

    }

    /**
     * Visits every "<img" tag, and each one must be closed by a later ">". Each handled tag is
     * rewritten to start with "<WKR#img" so the loop stops finding it. All markers are turned back
     * into "<img" once no plain tag is left.
     */
    private String imgSizefilter(String original) {
        LogTool.FunctionInAndOut(className, "imgSizefilter", LogTool.InAndOut.In);

        // processed tags are renamed temporarily so the loop does not find them again
        while (original.contains("<img")) {
            int index = original.indexOf("<img");
            int endindex = original.indexOf(">", index);
            // The closing ">" stays out of the tag and after it in the text. For "<img src="a.png">"
            // at index 0, endindex is 16 and tmp covers characters 0 to 15.
            String tmp = original.substring(index, endindex);

            // GIF tags only get the marker; other tags go through newImageSize, which also returns
            // the tag with the marker.
            if (isGif(tmp)) {
                tmp = tmp.replaceAll("<img", "<WKR#img");
                // The tag goes back at the same index, and the text after it still starts with the
                // closing ">".
                original = original.substring(0, index) + tmp
                        + original.substring(endindex, original.length());

            } else {
                tmp = newImageSize(tmp);
                original = original.substring(0, index) + tmp
                        + original.substring(endindex, original.length());
            }

        }

        // replaceAll takes a regex, but neither string holds special characters, so this is a
        // literal swap.
        original = original.replaceAll("<WKR#img", "<img");

        LogTool.FunctionReturn(className, "imgSizefilter");

        return original;
    }

    /**
     * Receives a tag without its closing ">". When both width= and height= appear, the tag is
     * rebuilt from its space-separated pieces with one space after each, which adds a trailing
     * space: '<img src="a.png" width="10" height="5"' comes back as the same text plus " ".
     * Otherwise the text is kept. Either way "<img" becomes the marker so imgSizefilter moves on.
     */
    private String newImageSize(String ori) {
        LogTool.FunctionInAndOut(className, "newImageSize", LogTool.InAndOut.In);

        if (ori.contains("width=") && ori.contains("height=")) {
            String[] tmp = ori.split(" ");
            String new_img = "";

            for (int i = 0; i < tmp.length; i++) {
                new_img += tmp[i] + " ";
            }

            new_img = new_img.replaceAll("<img", "<WKR#img");

            LogTool.FunctionReturn(className, "imgSizefilter", 0);

            return new_img;

        } else {
            ori = ori.replaceAll("<img", "<WKR#img");

            LogTool.FunctionReturn(className, "imgSizefilter", 1);

            return ori;
        }
    }

    /**
     * Only the first space-separated piece containing src= is checked. tmp2[1] is the text between
     * the first and second "=", assumed to end with a quote, so the three characters before its
     * last one are compared: for src="a.gif", tmp2[1] is 7 characters with quotes and substring(3,
     * 6) is gif. The test is case-sensitive, so .GIF is false, and a tag with no src= is not a
     * GIF.
     */
    private boolean isGif(String ori) {
        LogTool.FunctionInAndOut(className, "isGif", LogTool.InAndOut.In);

        String[] tmp = ori.split(" ");

        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].contains("src=")) {
                String[] tmp2 = tmp[i].split("=");
                boolean isgif = tmp2[1].substring(tmp2[1].length() - 4,
                        tmp2[1].length() - 1).equals("gif");

                if (isgif) {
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
     * Shares news_link as plain text with an empty subject through a system chooser started from
     * the parent tab group; if nothing can handle it, the error is only logged.
     */
    public void newsShare() {
        LogTool.FunctionInAndOut(className, "newsShare", LogTool.InAndOut.In);

        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, news_link);

            parentActivity.startActivity(Intent.createChooser(intent, getResources().getText(
                    R.string.menu_share)));

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            LogTool.FunctionException(className, "newsShare", e);

        }

        LogTool.FunctionInAndOut(className, "newsShare", LogTool.InAndOut.Out);
    }

}
