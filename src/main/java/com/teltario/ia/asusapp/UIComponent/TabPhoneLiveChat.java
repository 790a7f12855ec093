/*
 * Hosts the live chat tab as a group of child activities: it starts LiveChatActivity as the first
 * child and stores itself in MyGlobalVars so other screens can reach it. Results of activities
 * started from the children come back to onActivityResult, which routes them by request code, and
 * sometimes by the current child's class name, to the product registration, market event form,
 * WebView upload, support inquiry or live chat handlers. onBackPressed first collapses an expanded
 * search view in the main activity; otherwise it picks a per-screen step for the current child,
 * such as WebView history, a fragment back stack or a flag, before falling back to the group
 * default. The static cameraON flag ties the two together: a cancelled camera result sets it, and
 * the next back press in the chat room only clears it.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.ChatRoom;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatActivity;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.QueueingFrag;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventRegisterFormActivity;
import com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterActivity;
import com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterDetailFrag;
import com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterTitleFrag;
import com.teltario.ia.asusapp.Phone.Home.News.NewsActivity;
import com.teltario.ia.asusapp.Phone.Home.News.News_Title_Fragment;
import com.teltario.ia.asusapp.Phone.Home.Support.FAQ.FAQDetailActivity;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.InquiryPage1Fragment;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.InquiryPage3CustomerFragment;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.InquiryPage3TechnicalFragment;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.SupportInquiry;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductRegist;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.Repair.ProductRepair;
import com.teltario.ia.asusapp.Phone.Personal_Center.Repair.ProductRepairFrag1;
import com.teltario.ia.asusapp.Phone.Personal_Center.Repair.ProductRepairFrag2;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryActivity;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryFragment1;
import com.selderio.http.FileUtil;

import java.io.InputStream;
import java.util.Date;

public class TabPhoneLiveChat extends TabGroupActivity{

    /**
     * Tag passed to every LogTool call in this class.
     */
    private final String className = TabPhoneLiveChat.class.getSimpleName();
    /**
     * Static, so it is shared across instances. It is set only by a cancelled capture result and
     * read and cleared only in the chat room branch of onBackPressed.
     */
    public static boolean cameraON = false;
    public Handler handler = new Handler();
    public Date left_time = null;
    public boolean leftappON = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        // Registered before the first child starts, because onActivityResult and the queueing
        // branch of onBackPressed reach this group through MyGlobalVars.tabPhoneLiveChat rather
        // than through this.
        MyGlobalVars.tabPhoneLiveChat = this;

        Intent intent = new Intent();
        intent.setClass(this, LiveChatActivity.class);
        // The class's toString is the child id; the queueing branch of onBackPressed reuses the
        // same id to start a fresh chat screen.
        startChildActivity(LiveChatActivity.class.toString(), intent);

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public void onResume(){
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onPause(){
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
        super.onPause();
    }

    @Override
    public void onStop(){
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.In);
        // Every branch below works on whichever child activity the group is showing now, so a
        // result only reaches the screen that is still in front.
        Activity a = MyGlobalVars.tabPhoneLiveChat.getLocalActivityManager().getCurrentActivity();
        //Scan
        if(requestCode == 32 && a.getLocalClassName().contains(ProductsRegiActivity.class.getSimpleName())){
            ProductsRegiActivity pra = (ProductsRegiActivity) a;
            Fragment fragment = pra.getFragmentManager().findFragmentById(R.id.products_reg_frag);
            // Fragment.toString begins with the fragment's simple class name, so the substring
            // test acts as a type check before the cast.
            if(fragment != null && fragment.toString().contains(ProductRegist.class.getSimpleName())) {
                ProductRegist fr = (ProductRegist) fragment;
                fr.handleActivityResult(requestCode,resultCode,data);
            }
        }//Upload image from phone album
        else if(requestCode == 65296){
            // For this code, the current child is cast to the market event form without a class
            // check. The picked image is decoded from the returned content URI and passed on as a
            // Bitmap.
            MarketEventRegisterFormActivity merfa = (MarketEventRegisterFormActivity) a;
            try {
                if(data != null){
                    Uri imageUri = data.getData();
                    // Try-with-resources closes the stream after decoding. Any exception from
                    // opening or decoding reaches the catch below and shows the same toast as a
                    // null result.
                    try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        if(merfa != null) merfa.handleFile(selectedImage);
                    }
                }
                else{
                    // A null intent, such as when nothing was picked, leaves the form unchanged
                    // and only shows the invalid-file toast.
                    Toast.makeText(this, R.string.invalid_upload_file, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.invalid_upload_file, Toast.LENGTH_SHORT).show();
            }
        }//Upload image from camera
        else if(requestCode == 65297){
            // A cancelled capture sets cameraON, so the next back press in the chat room only
            // clears the flag instead of leaving.
            if (resultCode==Activity.RESULT_CANCELED) {
                cameraON = true;
            }
            else{
                // For any result other than cancelled, the form is told to handle the capture
                // itself; this branch reads nothing from data.
                MarketEventRegisterFormActivity merfa = (MarketEventRegisterFormActivity) a;
                if(merfa != null) merfa.handleCameraResult();
            }
        }//Upload file in WebView
        else if(requestCode == 123 && a.getLocalClassName().contains(LiveChatWeb.class.getSimpleName())) {
            LiveChatWeb LCW = (LiveChatWeb) a;
            // mUploadMessage is the WebView's pending file-chooser callback; if none is pending,
            // there is nothing to answer.
            if (LCW.mUploadMessage == null) {
                return;
            }
            Uri uri = null;

            // Only a successful result with data yields a URI. A cancel or an empty result passes
            // null, so the pending chooser still gets an answer, just with no file.
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }
            LCW.mUploadMessage.onReceiveValue(uri);
            // Cleared after one answer, so a later upload can install a new callback and the old
            // one is never answered twice.
            LCW.mUploadMessage = null;
        }//Upload image for Customer Inquiry
        else if(requestCode == 9527){
            if(data != null){
                // The extension is the last dot-separated piece of the URI path. For example,
                // "/dcim/photo.jpg" splits into "/dcim/photo" and "jpg", so "jpg" is checked.
                String realPath = data.getData().getPath();
                String[] file_split = realPath.split("\\.");

                // A path with no dot, such as "/media/42", splits into a single piece. The path is
                // then replaced by FileUtil.getRealPathFromUri and split again, and that new path
                // is what gets handed to the fragment.
                if(file_split.length == 1){
                    realPath = FileUtil.getRealPathFromUri(this, data.getData());
                    file_split = realPath.split("\\.");
                }

                if(checkExtension(file_split[file_split.length - 1])){
                    // Uses the fully qualified name because Activity's default toString starts
                    // with it.
                    if(a.toString().contains(SupportInquiry.class.getName())){
                        SupportInquiry si = (SupportInquiry) a;
                        // The fragment in inquiry_frag is assumed to be the customer page 3
                        // fragment; if none is attached, the file is dropped without a toast.
                        InquiryPage3CustomerFragment fr = (InquiryPage3CustomerFragment) si.getFragmentManager().findFragmentById(R.id.inquiry_frag);

                        if(fr != null) {
                            fr.handleFile(realPath);
                        }
                    }
                }
                else{
                    Toast.makeText(this, getResources().getString(R.string.invalid_upload_file), Toast.LENGTH_SHORT).show();
                }
            }
        }//Upload image for Technical Inquiry
        else if(requestCode == 7259){
            if(data != null){
                String realPath = data.getData().getPath();
                String[] file_split = realPath.split("\\.");

                if(file_split.length == 1){
                    realPath = FileUtil.getRealPathFromUri(this, data.getData());
                    file_split = realPath.split("\\.");
                }

                if(checkExtension(file_split[file_split.length - 1])){
                    if(a.toString().contains(SupportInquiry.class.getName())){
                        SupportInquiry si = (SupportInquiry) a;
                        InquiryPage3TechnicalFragment fr = (InquiryPage3TechnicalFragment) si.getFragmentManager().findFragmentById(R.id.inquiry_frag);

                        if(fr != null) {
                            fr.handleFile(realPath);
                        }
                    }
                }
                else{
                    Toast.makeText(this, getResources().getString(R.string.invalid_upload_file), Toast.LENGTH_SHORT).show();
                }
            }
        }//customer service system online chatting
        else if(a.getLocalClassName().contains(LiveChatActivity.class.getSimpleName())){
            LiveChatActivity cscs_activity = (LiveChatActivity) a;
            cscs_activity.handleActivityResult(requestCode,resultCode,data);
        }
        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.Out);
    }

    // Check the file extension
    private boolean checkExtension(String ext){
        // Accepts only jpg, gif, doc and pdf, compared in lower case. For example, "JPG" becomes
        // "jpg" and passes, while "png" or "jpeg" fail. LogTool records 0 for accept and 1 for
        // reject.
        boolean result = false;
        LogTool.FunctionInAndOut(className, "checkExtension", LogTool.InAndOut.Out);
        if(ext.toLowerCase().equals("jpg") || ext.toLowerCase().equals("gif") || ext.toLowerCase().equals("doc") || ext.toLowerCase().equals("pdf")) {
            LogTool.FunctionReturn(className, "checkExtension", 0);
            result = true;
        }
        else
            LogTool.FunctionReturn(className, "checkExtension", 1);
        return result;
    }

    @Override
    public void onBackPressed(){
        LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);
        // While the main activity's search view is expanded, back only collapses it. The drawer
        // indicator comes back only on tab 0 when the home tab's list size is 1; in every other
        // case it stays disabled.
        if(MyGlobalVars.mMain.searchView != null && !MyGlobalVars.mMain.searchView.isIconified() && MyGlobalVars.mMain.searchMenuItem.isActionViewExpanded()){
            MyGlobalVars.mMain.searchView.clearFocus();
            MyGlobalVars.mMain.searchMenuItem.collapseActionView();
            if(MyGlobalVars.mMain.MainTabHost.getCurrentTab() == 0 && MyGlobalVars.tabphoneHome.midlist_size() == 1)
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
            else
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
        else{
            // Each branch below matches the current child by a substring of its class name, and
            // the first match decides. Every branch checks a for null first, and a null child goes
            // to the default.
            Activity a =  getLocalActivityManager().getCurrentActivity();
            if(a != null && a.toString().contains(LiveChatWeb.class.getSimpleName())){
                LiveChatWeb lcw = (LiveChatWeb) a;
                // WebView history is used up first; the group default runs only when the page
                // cannot go back.
                if(lcw.w.canGoBack()){
                    lcw.w.goBack();
                }
                else{
                    super.onBackPressed();
                }
            }
            else if(a != null && a.toString().contains(NewsActivity.class.getSimpleName())){
                FragmentManager fm = a.getFragmentManager();
                Fragment currentFragment = fm.findFragmentById(R.id.news_frag);
                if(currentFragment != null) {
                    // On the news title list, back leaves the screen; on any other news fragment,
                    // it pops back toward the list.
                    if (currentFragment.toString().contains(News_Title_Fragment.class.getSimpleName()))
                        super.onBackPressed();
                    else
                        fm.popBackStack();
                }
                else
                    super.onBackPressed();
            }
            else if(a != null && a.getClass().toString().contains(SupportInquiry.class.getName())){
                FragmentManager fm = a.getFragmentManager();
                Fragment currentFragment = a.getFragmentManager().findFragmentById(R.id.inquiry_frag);
                if(currentFragment != null) {
                    // The first inquiry page leaves the screen; later pages are popped one step at
                    // a time.
                    if (currentFragment.toString().contains(InquiryPage1Fragment.class.getSimpleName())
                            )
                        super.onBackPressed();
                    else
                        fm.popBackStack();
                }
                else
                    super.onBackPressed();
            }
            else if(a != null && a.toString().contains(InquiryHistoryActivity.class.getSimpleName())){
                FragmentManager fm = a.getFragmentManager();
                Fragment currentFragment = a.getFragmentManager().findFragmentById(R.id.inquiry_history_frag);
                if(currentFragment != null) {
                    // The first history fragment leaves the screen; deeper fragments are popped.
                    if (currentFragment.toString().contains(InquiryHistoryFragment1.class.getSimpleName()))
                        super.onBackPressed();
                    else
                        fm.popBackStack();
                }
                else
                    super.onBackPressed();
            }
            else if(a != null && a.toString().contains(FAQDetailActivity.class.getSimpleName())){
                FAQDetailActivity faq = (FAQDetailActivity)a;
                // The FAQ WebView's history is walked back before the screen is left.
                if(faq.webview.canGoBack())
                    faq.webview.goBack();
                else
                    super.onBackPressed();
            }
            else if(a != null && a.toString().contains(ProductsRegiActivity.class.getSimpleName())){
                ProductsRegiActivity pra = (ProductsRegiActivity) getLocalActivityManager().getCurrentActivity();
                Fragment fragment = pra.getFragmentManager().findFragmentById(R.id.products_reg_frag);
                // While scanning, back only turns scanON off and stays on the screen. When the
                // fragment is not ProductRegist, back does nothing.
                if(fragment.toString().contains(ProductRegist.class.getSimpleName())) {
                    ProductRegist pr = (ProductRegist) fragment;
                    if (pr.scanON)
                        pr.scanON = false;
                    else
                        super.onBackPressed();
                }
            }
            else if(a != null && a.toString().contains(PhoneMsgCenterActivity.class.getSimpleName())){
                PhoneMsgCenterActivity pmca = (PhoneMsgCenterActivity)a;
                Fragment frag = pmca.getFragmentManager().findFragmentById(R.id.message_center_frag);
                // Back does nothing while either message center fragment is in action mode, or
                // when the fragment is missing or hidden. It matches on the tags set when the
                // fragment was added or replaced.
                if (frag != null && frag.isVisible()) {
                    if (frag.getTag().contentEquals("PhoneMsgCenterTitleFrag")) {
                        if (!((PhoneMsgCenterTitleFrag) frag).isActionMode())
                            super.onBackPressed();
                    }
                    else if(frag.getTag().contentEquals("PhoneMsgCenterDetailFrag")){
                        if(!((PhoneMsgCenterDetailFrag) frag).isActionMode()) {
                            FragmentTransaction ft = pmca.getFragmentManager().beginTransaction();
                            // The detail view returns to a new title fragment by replacing it,
                            // under the tag the check above looks for, rather than by popping the
                            // back stack.
                            ft.replace(R.id.message_center_frag, new PhoneMsgCenterTitleFrag(), "PhoneMsgCenterTitleFrag");
                            ft.commit();
                        }
                    }
                }
            }
            else if(a != null && a.toString().contains(ProductRepair.class.getSimpleName())){
                ProductRepair pr = (ProductRepair) a;
                // The first repair fragment leaves the screen and the second is popped; any other
                // fragment, or none, makes back do nothing.
                Fragment fm = pr.getFragmentManager().findFragmentById(R.id.repair_content);
                LogTool.Message(Log.DEBUG,"ysc","fm="+fm);
                if (fm != null && fm.toString().contains(ProductRepairFrag1.class.getSimpleName())) {
                    super.onBackPressed();
                } else if (fm != null && fm.toString().contains(ProductRepairFrag2.class.getSimpleName())) {
                    pr.getFragmentManager().popBackStack();
                }
            }
            else if(a != null && a.getLocalClassName().contains(LiveChatActivity.class.getSimpleName())){
                LiveChatActivity lc = (LiveChatActivity) a;
                FragmentManager fm = lc.getFragmentManager();
                Fragment currentFragment = fm.findFragmentById(R.id.livechat_frag);
                // In the chat room, a pending cameraON only gets cleared. With a live connection,
                // back sends a tracking event, stops the chat room fragment and switches the main
                // tab host to tab 0 while keeping the client. When not connected, it leaves
                // normally.
                if( currentFragment != null && currentFragment.toString().contains(ChatRoom.class.getSimpleName())){
                    if(MyGlobalVars.tabPhoneLiveChat.cameraON)
                        MyGlobalVars.tabPhoneLiveChat.cameraON = false;
                    else if(lc.client.GetStatus().toString().equals("Connected")){
                        ((MyGlobalVars)getApplicationContext()).sendEventTracker("MainPage/OnlineChat/SelectCategory/ChatRoom/Holding");
                        ChatRoom cr = (ChatRoom) currentFragment;
                        // onStop is called on the fragment by hand, outside its normal lifecycle,
                        // before the user is moved to tab 0.
                        cr.onStop();
                        MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
                    }
                    else
                        super.onBackPressed();
                }
                else if( currentFragment != null && currentFragment.toString().contains(QueueingFrag.class.getSimpleName())){
                    // Leaving the queue disconnects and drops the client. It then finishes the
                    // children and starts a new LiveChatActivity under the same id used in
                    // onCreate, so the tab restarts at the chat entry screen.
                    if(lc.client != null) {
                        lc.client.Disconnect();
                        lc.client = null;
                    }
                    LogTool.Message(Log.DEBUG, "Tony", "QueueingFrag");
                    MyGlobalVars.tabPhoneLiveChat.finishAllChild();
                    MyGlobalVars.tabPhoneLiveChat.finishChooseChild(0);
                    Intent intent = new Intent();
                    intent.setClass(MyGlobalVars.tabPhoneLiveChat, LiveChatActivity.class);
                    MyGlobalVars.tabPhoneLiveChat.startChildActivity(LiveChatActivity.class.toString(), intent);
                }
                else
                    super.onBackPressed();
            }
            else
                super.onBackPressed();
            LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
        }
    }
}
