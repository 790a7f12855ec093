/*
 * Hosts the phone home tab as a TabGroupActivity: on creation it publishes itself in
 * MyGlobalVars.tabphoneHome and starts HomeMainActivity as the first child screen. Results of
 * activities launched from child screens arrive here and are sent, by request code, to whichever
 * child is current: product registration scans, market event gallery and camera images, the live
 * chat file chooser and inquiry attachments. Back presses are routed the same way, checking in
 * order the static cameraON flag, an expanded search view on MyGlobalVars.mMain, then per-screen
 * steps back through a web view history or fragment stack. TabGroupActivity's own back handling
 * runs only once the current screen is at its first level.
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
import android.view.Gravity;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Forum.Forum;
import com.teltario.ia.asusapp.home.HomeActivity;
import com.teltario.ia.asusapp.Phone.Home.HomeMainActivity;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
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
import com.teltario.ia.asusapp.Phone.Personal_Center.Modify_Profile.ChangePWD;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductRegist;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.Repair.ProductRepair;
import com.teltario.ia.asusapp.Phone.Personal_Center.Repair.ProductRepairFrag1;
import com.teltario.ia.asusapp.Phone.Personal_Center.Repair.ProductRepairFrag2;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryActivity;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryFragment1;
import com.selderio.http.FileUtil;

import java.io.IOException;
import java.io.InputStream;

//--------------------------------------------------
//Description:Tab Home Activity
//--------------------------------------------------
public class TabPhoneHomeActivity extends TabGroupActivity {

    /**
     * Used as the tag in LogTool's entry and exit messages for this class.
     */
    private final String className = TabPhoneHomeActivity.class.getSimpleName();
    private Handler mHandler = new Handler();
    /**
     * Request code that onActivityResult hands to the ProductRegist fragment when
     * ProductsRegiActivity is the current child.
     */
    public static final int PHONE_PRODUCTREGISTER_SCAN = 32;
    public static final int REQUEST_CODE = 49374;
    /**
     * Set only when a camera capture (request 65297) returns RESULT_CANCELED; the next onBackPressed
     * clears it and does nothing else, so that one back press is used up.
     */
    public static boolean cameraON = false;//when camera is on, can't execute back function.

    /**
     * The child id passed to startChildActivity is HomeMainActivity.class.toString(), which is
     * "class " followed by the fully qualified name.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        // Must be set before any result or back press arrives, because onActivityResult reads the
        // current child through this global rather than through this.
        MyGlobalVars.tabphoneHome = this;
        Intent intent = new Intent();
        intent.setClass(TabPhoneHomeActivity.this, HomeMainActivity.class);
        startChildActivity(HomeMainActivity.class.toString(), intent);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }


    /**
     * Each branch picks the current child of this tab and hands the result to it or to its
     * fragment. Codes other than the six handled here only reach super and the log calls.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.In);
        // The child that launched the request is expected to still be current when its result
        // returns, so it is the one that receives it.
        Activity activity = MyGlobalVars.tabphoneHome.getLocalActivityManager().getCurrentActivity();
        // The class-name check guards the cast, so a scan result arriving while another child is
        // current is dropped. The fragment is matched by its simple class name appearing in
        // toString().
        if (requestCode == PHONE_PRODUCTREGISTER_SCAN && activity.getLocalClassName().contains(ProductsRegiActivity.class.getSimpleName())) {
            ProductsRegiActivity pra = (ProductsRegiActivity) activity;
            Fragment fragment = pra.getFragmentManager().findFragmentById(R.id.products_reg_frag);
            if (fragment != null && fragment.toString().contains(ProductRegist.class.getSimpleName())) {
                ProductRegist fr = (ProductRegist) fragment;
                fr.handleActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 65296) {//Loading images from gallery
            // Gallery result: the chosen image is decoded to a Bitmap and given to the market
            // event form. A null data intent, or any exception while opening or decoding, shows
            // the invalid_upload_file toast instead.
            MarketEventRegisterFormActivity merfa = (MarketEventRegisterFormActivity) activity;
            if (data != null) {
                InputStream imageStream = null;
                try {
                    Uri imageUri = data.getData();
                    // The Uri comes from the picker, so the content resolver is needed to read it
                    // rather than a file path.
                    imageStream = getContentResolver().openInputStream(imageUri);
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    if (merfa != null) {
                        merfa.handleFile(selectedImage);
                    }
                    // Closed only after handleFile has returned, so the form gets a fully decoded
                    // Bitmap, not the stream.
                    imageStream.close();
                } catch (Exception e) {
                    // Closes the stream on the failure path too, ignoring any close error so the
                    // toast is still shown.
                    if (imageStream != null) {
                        try {
                            imageStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    Toast.makeText(TabPhoneHomeActivity.this, R.string.invalid_upload_file, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(TabPhoneHomeActivity.this, R.string.invalid_upload_file, Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 65297) {//Capturing an image from camera
            // A cancelled capture sets cameraON so the next back press is used up; any other
            // result is passed to the form.
            if (resultCode == Activity.RESULT_CANCELED) {
                TabPhoneHomeActivity.cameraON = true;
            } else {
                // Only RESULT_CANCELED is singled out, so RESULT_OK and any other code reach
                // handleCameraResult. No data is read from the intent here.
                MarketEventRegisterFormActivity merfa = (MarketEventRegisterFormActivity) activity;
                if (merfa != null) {
                    merfa.handleCameraResult();
                }
            }
        } else if (requestCode == 123 && activity.getLocalClassName().contains(LiveChatWeb.class.getSimpleName())) {
            // mUploadMessage is the chooser callback held by the live chat page. If it is already
            // null the method returns here, skipping the exit log below.
            LiveChatWeb LCW = (LiveChatWeb) activity;
            if (null == LCW.mUploadMessage)
                return;
            Uri result = null;
            // For any other result, or no data, null is delivered, which tells the page the
            // chooser was cancelled. The callback is then cleared so a later result is not
            // delivered to it again.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            // 传给web对象
            LCW.mUploadMessage.onReceiveValue(result);
            // 置null
            LCW.mUploadMessage = null;
        } else if (requestCode == 9527) {//used by inquiry page 3 fragment
            // Attachment for the customer inquiry form. If data is null nothing happens, not even
            // a toast.
            if (null != data) {
                // For example, a path "/sdcard/Download/report.pdf" splits into
                // ["/sdcard/Download/report", "pdf"], so "pdf" is taken as the extension.
                String retFile = data.getData().getPath();
                // The regex "\\." splits on a literal dot. A path with no dot, such as
                // "/external/images/media/42", gives a one-element array and triggers the lookup
                // below.
                String[] file_split = retFile.split("\\.");
                if (file_split.length == 1) {//if the path doesn't contain a file name, resolve the real path from the uri
                    retFile = FileUtil.getRealPathFromUri(this, data.getData());
                    file_split = retFile.split("\\.");
                }
                // The last piece after the final dot is the extension. For "/data.dir/file" that
                // piece is "dir/file", which fails the check.
                boolean extCompliance = checkExtension(file_split[file_split.length - 1]);
                if (!extCompliance) {
                    Toast.makeText(TabPhoneHomeActivity.this, getResources().getString(R.string.invalid_upload_file), Toast.LENGTH_SHORT).show();
                } else {
                    // Activity's default toString() starts with the fully qualified class name, so
                    // getName() is matched here, unlike the simple-name checks used for fragments.
                    if (activity.toString().contains(SupportInquiry.class.getName())) {
                        SupportInquiry si = (SupportInquiry) activity;
                        // Request 9527 always goes to the customer page-3 fragment; 7259 below
                        // goes to the technical one.
                        InquiryPage3CustomerFragment fr = (InquiryPage3CustomerFragment) si.getFragmentManager().findFragmentById(R.id.inquiry_frag);
                        if (fr != null) {
                            fr.handleFile(retFile);
                        }
                    }
                }
            }
        } else if (requestCode == 7259 && null != data) {//upload file
            // Same path and extension handling as request 9527, but the file goes to
            // InquiryPage3TechnicalFragment. The null-data check is part of the branch condition.
            String retFile = data.getData().getPath();
            String[] file_split = retFile.split("\\.");
            if (file_split.length == 1) { //if the path doesn't contain a file name, resolve the real path from the uri
                retFile = FileUtil.getRealPathFromUri(this, data.getData());
                file_split = retFile.split("\\.");
            }
            boolean extCompliance = checkExtension(file_split[file_split.length - 1]); //files extension
            if (!extCompliance) {
                Toast.makeText(TabPhoneHomeActivity.this, getResources().getString(R.string.invalid_upload_file), Toast.LENGTH_SHORT).show();
            } else {
                if (activity.toString().contains(SupportInquiry.class.getName())) {
                    SupportInquiry si = (SupportInquiry) activity;
                    InquiryPage3TechnicalFragment fr = (InquiryPage3TechnicalFragment) si.getFragmentManager().findFragmentById(R.id.inquiry_frag);
                    if (fr != null) {
                        fr.handleFile(retFile);
                    }
                }
            }
        }
        // Reached by every branch except the live chat early return.
        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.Out);
    }

    /**
     * Case-insensitive exact match against four extensions: "JPG" and "Pdf" pass, while "jpeg",
     * "png" and "" fail.
     */
    private boolean checkExtension(String ext) {
        if (ext.toLowerCase().equals("jpg") || ext.toLowerCase().equals("gif") || ext.toLowerCase().equals("doc") || ext.toLowerCase().equals("pdf")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The checks run in a fixed order, and each press is used by only the first one that applies:
     * first cameraON, then the search view, then the current child screen.
     */
    @Override
    public void onBackPressed() {
        LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);
        // A cancelled camera capture leaves this flag set, so this press only clears it.
        if (cameraON) {
            cameraON = false;
        } else if (MyGlobalVars.mMain.searchView != null && (!MyGlobalVars.mMain.searchView.isIconified()) && MyGlobalVars.mMain.searchMenuItem.isActionViewExpanded()) {
            // Collapsing the search view uses up the press. The drawer indicator is then restored
            // to match the screen underneath.
            MyGlobalVars.mMain.searchView.clearFocus();
            MyGlobalVars.mMain.searchMenuItem.collapseActionView();
            // ActionBarDrawerToggle shows the drawer icon when the indicator is enabled and the up
            // arrow when it is disabled.
            if (MyGlobalVars.mMain.MainTabHost.getCurrentTab() == 0 && MyGlobalVars.tabphoneHome.midlist_size() == 1) {//if the current tab is home and no sub home page.
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
            } else {
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        } else {//No search view
            // Each branch first tries to step back within the screen, and calls
            // super.onBackPressed only when the screen has nothing left to go back to. If there is
            // no current child, the press does nothing.
            Activity current = getLocalActivityManager().getCurrentActivity();
            if (current != null) {
                // getClass().toString() yields "class " plus the full name, so contains() with
                // getName() matches the exact class.
                if (current.getClass().toString().contains(Forum.class.getName())) {
                    Forum activity = (Forum) current;
                    // Web view history is used up page by page before the Forum screen itself is
                    // left.
                    if (activity.web.canGoBack()) {
                        activity.web.goBack();
                    } else {
                        super.onBackPressed();
                    }

                } else if (current.getClass().toString().contains(NewsActivity.class.getName())) {
                    // The news title fragment is the first level, so any other fragment in
                    // news_frag is popped off the back stack.
                    FragmentManager fm = current.getFragmentManager();
                    Fragment currentFragment = fm.findFragmentById(R.id.news_frag);
                    if (currentFragment != null) {
                        if (currentFragment.toString().contains(News_Title_Fragment.class.getSimpleName())) {
                            super.onBackPressed();
                        } else {
                            fm.popBackStack();
                        }
                    } else {//No any fragment
                        super.onBackPressed();
                    }
                } else if (current.getClass().toString().contains(SupportInquiry.class.getName())) {
                    FragmentManager fm = current.getFragmentManager();
                    // Same rule as news: InquiryPage1Fragment is the first level, and deeper pages
                    // are popped.
                    Fragment currentFragment = current.getFragmentManager().findFragmentById(R.id.inquiry_frag);
                    if (currentFragment != null) {
                        if (currentFragment.toString().contains(InquiryPage1Fragment.class.getSimpleName())) {
                            super.onBackPressed();
                        } else {
                            fm.popBackStack();
                        }
                    } else {//no fragment displayed.
                        super.onBackPressed();
                    }
                } else if (current.getClass().toString().contains(InquiryHistoryActivity.class.getName())) {
                    FragmentManager fm = current.getFragmentManager();
                    // InquiryHistoryFragment1 is the first level of the history screen.
                    Fragment currentFragment = current.getFragmentManager().findFragmentById(R.id.inquiry_history_frag);
                    if (currentFragment != null) {
                        if (currentFragment.toString().contains(InquiryHistoryFragment1.class.getSimpleName())) {
                            super.onBackPressed();
                        } else {
                            fm.popBackStack();
                        }
                    } else {//no fragment displayed.
                        super.onBackPressed();
                    }
                } else if (current.getClass().toString().contains(FAQDetailActivity.class.getName())) {//FAQ page 2nd layer
                    FAQDetailActivity faq = (FAQDetailActivity) current;
                    // FAQ detail pages step back through the web view history first.
                    if (faq.webview.canGoBack()) {
                        faq.webview.goBack();
                    } else {
                        super.onBackPressed();
                    }
                } else if (current.getClass().toString().contains(LiveChatWeb.class.getName())) {//live chat inside
                    LiveChatWeb lcw = (LiveChatWeb) current;
                    // Live chat steps back through the web view history before the screen is
                    // closed.
                    if (lcw.w.canGoBack()) {
                        lcw.w.goBack();
                    } else {//can not go back.
                        super.onBackPressed();
                    }
                } else if (current.getLocalClassName().contains(ProductsRegiActivity.class.getSimpleName())) {//Product registration, may be scanning a code
                    // While pr.scanON is set, back only clears the flag. If the fragment is
                    // missing or is not ProductRegist, the press does nothing.
                    ProductsRegiActivity pra = (ProductsRegiActivity) getLocalActivityManager().getCurrentActivity();
                    Fragment fragment = pra.getFragmentManager().findFragmentById(R.id.products_reg_frag);
                    if (fragment != null && fragment.toString().contains(ProductRegist.class.getSimpleName())) {
                        ProductRegist pr = (ProductRegist) fragment;
                        if (pr.scanON) {
                            pr.scanON = false;
                        } else {
                            super.onBackPressed();
                        }
                    }
                } else if (current.getClass().toString().contains(HomeMainActivity.class.getName())) {
                    HomeMainActivity hma = (HomeMainActivity) current;
                    FragmentManager fragmentManager = hma.getFragmentManager();
                    // The home screen swaps fragments in frame_container, and the action taken
                    // depends on which fragment is shown there.
                    Fragment fm = fragmentManager.findFragmentById(R.id.frame_container);
                    if (fm != null && fm.toString().contains(HomeActivity.class.getSimpleName())) {
                        LogTool.printLog("myasus", "<TabPhoneHomeActivity><onBackPressed><HomeActivity>");
                        // On the home fragment, an open drawer is closed first; only a second
                        // press leaves.
                        if (MyGlobalVars.mMain.mDrawerLayout.isDrawerOpen(Gravity.START)) {
                            MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
                        } else {
                            super.onBackPressed();
                        }
                    } else if (fm != null && fm.toString().contains(ChangePWD.class.getSimpleName())) {
                        // The password change fragment returns to whatever it was pushed over.
                        fragmentManager.popBackStack();
                    } else if (fm != null && fm.toString().contains(HomeActivity.class.getSimpleName())) {
                        super.onBackPressed();
                    } else {
                        // Any other fragment, or none at all, is replaced by a new HomeActivity,
                        // and returnHome() is called on the host, so the press goes home instead
                        // of leaving.
                        Fragment HomeActivity1 = new HomeActivity();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, HomeActivity1).commit();
                        hma.returnHome();
                    }
                } else if (current.getClass().toString().contains(PhoneMsgCenterActivity.class.getName())) {
                    PhoneMsgCenterActivity pmca = (PhoneMsgCenterActivity) current;
                    Fragment frag = pmca.getFragmentManager().findFragmentById(R.id.message_center_frag);
                    // Fragments here are identified by tag, not class name. A title or detail
                    // fragment in action mode makes the press do nothing in this method.
                    if (frag != null && frag.isVisible()) {
                        if (frag.getTag().contentEquals("PhoneMsgCenterTitleFrag")) {
                            if (!((PhoneMsgCenterTitleFrag) frag).isActionMode()) {
                                super.onBackPressed(); //Exit the activity.
                            }
                        } else if (frag.getTag().contentEquals("PhoneMsgCenterDetailFrag")) {
                            if (!((PhoneMsgCenterDetailFrag) frag).isActionMode()) { //Show the title fragment.
                                FragmentTransaction ft = pmca.getFragmentManager().beginTransaction();
                                // The detail view goes back by replacing it with a new title
                                // fragment rather than popping the back stack.
                                ft.replace(R.id.message_center_frag, new PhoneMsgCenterTitleFrag(), "PhoneMsgCenterTitleFrag");
                                ft.commit();
                            }
                        }
                    }
                } else if (current.getClass().toString().contains(ProductRepair.class.getName())) {
                    ProductRepair pr = (ProductRepair) current;
                    Fragment fm = pr.getFragmentManager().findFragmentById(R.id.repair_content);
                    LogTool.Message(Log.DEBUG, "ysc", "fm=" + fm);
                    // ProductRepairFrag1 is the first level; Frag2 is popped. Any other fragment,
                    // or none, makes the press do nothing.
                    if (fm != null && fm.toString().contains(ProductRepairFrag1.class.getSimpleName())) {
                        super.onBackPressed();
                    } else if (fm != null && fm.toString().contains(ProductRepairFrag2.class.getSimpleName())) {
                        pr.getFragmentManager().popBackStack();
                    }
                } else {
                    // Screens without their own inner navigation close directly.
                    super.onBackPressed();
                }
            }
            // Logged only on this branch, not after the cameraON or search view branches.
            LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
        }
    }

}
