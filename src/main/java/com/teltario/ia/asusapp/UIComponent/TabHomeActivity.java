/*
 * Hosts the home tab's stack of child activities, starting with HomeMainActivity, and routes
 * results and back presses to whichever child is currently on top. onActivityResult looks up the
 * current child through the local activity manager. By request code, it hands a scanned product
 * result, a picked file path or a picked or captured image to that child or to one of its
 * fragments. onBackPressed first collapses an expanded search view on the main screen; otherwise
 * it picks a per-child behaviour: step back in a web view, pop a fragment back stack, leave action
 * mode, or defer to the superclass. State is shared through MyGlobalVars (this tab as
 * tabHomeActivity, the main screen as mMain) and the static cameraON flag.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventRegisterFormActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductRegist;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.WebForum.WebForum;
import com.teltario.ia.asusapp.home.FAQ.FaqQuestionContent;
import com.teltario.ia.asusapp.home.HomeActivity;
import com.teltario.ia.asusapp.home.HomeMainActivity;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterActivity;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterDetailFrag;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterTitleFrag;
import com.teltario.ia.asusapp.home.Personal_Center.Change_Pwd;
import com.teltario.ia.asusapp.support.MyRepair.MyRepairActivity;
import com.teltario.ia.asusapp.support.MyRepair.RepairResultFrag;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryActivity;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryFragment1;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryPage1Fragment;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryPage3CustomerFragment;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryPage3TechnicalFragment;
import com.teltario.ia.asusapp.support.SupportInquiry.SupportInquiryActivity;
import com.teltario.ia.asusapp.support.TechnologySupport.TechnologySupportActivity;
import com.selderio.http.FileUtil;

import java.io.IOException;
import java.io.InputStream;

public class TabHomeActivity extends TabGroupActivity {
    /**
     * Tag passed to every LogTool call in this class.
     */
    private final String className = TabHomeActivity.class.getSimpleName();
    public static final int REQUEST_CODE = 49374;
    /**
     * Request code whose result goes to the ProductRegist fragment, but only while
     * ProductsRegiActivity is the current child; 0x0020 is 32.
     */
    public static final int PAD_PRODUCTREGISTER_SCAN=0x0020;
    /**
     * Static, so it is shared by all instances; onActivityResult sets it to true for request
     * 65297.
     */
    public static boolean cameraON = false;
    /** The pad personal centre, while it is open in this tab. */
    public static android.app.Activity _PersonalCenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        // Registered before the child starts, so code that reaches this tab through MyGlobalVars
        // (including onActivityResult below) finds this instance.
        MyGlobalVars.tabHomeActivity = this;
        Intent intent = new Intent();
        intent.setClass(this, HomeMainActivity.class);
        // Carries the value MyGlobalVars.HomePage holds at this moment; later changes are not seen
        // by this child.
        intent.putExtra("HomePage", MyGlobalVars.HomePage);
        // The child id is the Class toString, e.g. "class
        // com.teltario.ia.asusapp.home.HomeMainActivity".
        startChildActivity(HomeMainActivity.class.toString(), intent);

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.In);
       // Results are routed to the child on top when the result arrives, found through the
       // globally registered instance rather than through this.
       final Activity a = (Activity)MyGlobalVars.tabHomeActivity.getLocalActivityManager().getCurrentActivity();
        // The child is matched by its local class name containing the simple name, so any class
        // whose name contains that text also matches.
        if (requestCode == PAD_PRODUCTREGISTER_SCAN && (a.getLocalClassName()).contains(ProductsRegiActivity.class.getSimpleName())) {
            ProductsRegiActivity pra = (ProductsRegiActivity) a;
            Fragment f = pra.getFragmentManager().findFragmentById(R.id.products_reg_frag);
            // The fragment is recognised by its toString, which for android.app.Fragment begins
            // with the simple class name.
            if ((f != null) && (f.toString().contains(ProductRegist.class.getSimpleName()))) {
                Fragment f1 = (ProductRegist) f;
                ((ProductRegist) f1).handleActivityResult(requestCode, resultCode, data);
            }
        }
       else if(requestCode==9527){
            if (data != null) {
                String path = data.getData().getPath();
                // The extension is the text after the last dot; for example,
                // "/storage/a/photo.JPG" splits into ["/storage/a/photo", "JPG"].
                String[] file_split=path.split("\\.");

                // A path with no dot, such as "/document/1234", gives a single element, so the
                // real file path is resolved through FileUtil and split again.
                if(file_split.length==1){
                    path=FileUtil.getRealPathFromUri(this,data.getData());
                    file_split=path.split("\\.");
                }

                // The fragment receives the resolved path when resolution happened, otherwise the
                // URI path itself.
                if(checkExtension(file_split[file_split.length-1])) {
                    // Activity's default toString starts with the fully qualified class name,
                    // which is why getName is used here rather than getSimpleName.
                    if (a.toString().contains(SupportInquiryActivity.class.getName())) {
                        SupportInquiryActivity si = (SupportInquiryActivity) a;
                        InquiryPage3CustomerFragment fr = (InquiryPage3CustomerFragment) si.getFragmentManager().findFragmentById(R.id.service_inquiry_content);
                        if(fr != null) {
                            fr.handleFile(path);
                        }
                    }
                }
                else{
                    Toast toast = Toast.makeText(this,getResources().getText(R.string.invalid_upload_file), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
        else if(requestCode==7259){

            if (data != null) {
                String path = data.getData().getPath();
                String[] file_split=path.split("\\.");
                if(file_split.length==1){
                    path=FileUtil.getRealPathFromUri(this,data.getData());
                    file_split=path.split("\\.");
                }

                if(checkExtension(file_split[file_split.length-1])) {
                    if (a.toString().contains(SupportInquiryActivity.class.getName())) {
                        SupportInquiryActivity si = (SupportInquiryActivity) a;
                        InquiryPage3TechnicalFragment fr = (InquiryPage3TechnicalFragment) si.getFragmentManager().findFragmentById(R.id.service_inquiry_content);
                        if(fr != null) {
                            fr.handleFile(path);
                        }
                    }
                }
                else{
                    Toast toast = Toast.makeText(this, getResources().getText(R.string.invalid_upload_file), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
        else if(requestCode == 65297){
            // A cancelled capture only sets cameraON; any other result code is forwarded to the
            // form.
            if(resultCode==Activity.RESULT_CANCELED) {
                cameraON=true;
            }
            else {
                // The result Intent is not passed on; the form is only told through
                // handleCameraResult that a result arrived.
                MarketEventRegisterFormActivity merfa = (MarketEventRegisterFormActivity) a;
                if (merfa != null) {
                    merfa.handleCameraResult();
                }
            }
        }

        else if(requestCode==65296){
            MarketEventRegisterFormActivity merfa = (MarketEventRegisterFormActivity) a;
            if (merfa != null) {
                if (data != null) {
                    InputStream imageStream = null;
                    try {
                        Uri imageUri = data.getData();
                        // Any exception while opening or decoding shows the invalid-file toast.
                        // The finally block closes the stream on both paths and ignores close
                        // errors.
                        imageStream = getContentResolver().openInputStream(imageUri);
                        // BitmapFactory.decodeStream returns null for data it cannot decode, and
                        // that null is passed to handleFile unchanged.
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        if(merfa != null){
                            merfa.handleFile(selectedImage);
                        }
                    }
                    catch (Exception e){
                        Toast.makeText(this, R.string.invalid_upload_file, Toast.LENGTH_SHORT).show();
                    }
                    finally {
                        if (imageStream != null) {
                            try {
                                imageStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                else{
                    Toast.makeText(this, R.string.invalid_upload_file, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            // Unhandled request codes are not passed on to the superclass
            return;
        }
        // Only handled request codes reach this log line and the superclass call.
        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.Out);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes an extension, not a full path, and compares it lower-cased: "PDF" gives true, while
     * "png" and "jpeg" give false. The logged return code is 0 for accepted and 1 for rejected.
     */
    private boolean checkExtension(String path) {
        if(path.toLowerCase().equals("jpg")|| path.toLowerCase().equals("gif")|| path.toLowerCase().equals("doc")||path.toLowerCase().equals("pdf")) {
            LogTool.FunctionReturn(className, "checkExtension", 0);
            return true;
        }
        LogTool.FunctionReturn(className, "checkExtension", 1);
        return false;
    }

    @Override
    public void onBackPressed() {
        LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);
        // An expanded search view takes priority and consumes the press; nothing in the child is
        // affected.
        if ((MyGlobalVars.mMain.searchView != null) && (!MyGlobalVars.mMain.searchView.isIconified()) && (MyGlobalVars.mMain.searchMenuItem.isActionViewExpanded())) {
            MyGlobalVars.mMain.searchView.clearFocus();
            MyGlobalVars.mMain.searchMenuItem.collapseActionView();

            // The drawer icon is shown only when tab 0 is current and this tab's midlist_size() is
            // 1; otherwise the indicator is disabled.
            if ((MyGlobalVars.mMain.MainTabHost.getCurrentTab() == 0) && (MyGlobalVars.tabHomeActivity.midlist_size() == 1)) {
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
            } else
                MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            // Each branch below either handles back inside the current child or falls back to
            // super.onBackPressed.
            Activity a = getLocalActivityManager().getCurrentActivity();
            if (a.toString().contains(HomeMainActivity.class.getName())) {
                HomeMainActivity hma = (HomeMainActivity)a;
                FragmentManager fmm = (FragmentManager)a.getFragmentManager();

                Fragment fm = (Fragment)fmm.findFragmentById(R.id.frame_container);
                // On the home fragment, an open drawer is closed first; only a second press
                // reaches the superclass.
                if((fm != null) && fm.toString().contains(HomeActivity.class.getSimpleName())) {
                    if (MyGlobalVars.mMain.mDrawerLayout.isDrawerOpen(Gravity.START) )
                    {
                        MyGlobalVars.mMain.mDrawerLayout.closeDrawers();
                    }
                    else
                    {
                        super.onBackPressed();
                    }
                }
                else if((fm != null) && fm.toString().contains(Change_Pwd.class.getSimpleName())){
                    // The change-password fragment is left by popping one back-stack entry.
                    fmm.popBackStack();
                }
                else{
                    // Any other fragment, or none, is replaced by a new HomeActivity fragment and
                    // returnHome is called, so back from a home sub-page jumps straight to home
                    // instead of stepping back one level.
                    Fragment HomeActivity=new HomeActivity();
                    FragmentManager fragmentManager =hma.getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, HomeActivity).commit();
                    hma.returnHome();
                }
            } else if (a.getClass().toString().contains(LiveChatWeb.class.getSimpleName())) {
                LiveChatWeb lcw = (LiveChatWeb) a;
                if (lcw.w.canGoBack()) {
                    lcw.w.goBack();
                } else {
                    super.onBackPressed();
                }
            } else if (a.getLocalClassName().contains(FaqQuestionContent.class.getSimpleName())) {
                FaqQuestionContent faqqc = (FaqQuestionContent) a;
                if (faqqc.w.canGoBack()) {
                    faqqc.w.goBack();
                } else {
                    super.onBackPressed();
                }
            } else if (a.getClass().toString().contains(WebForum.class.getSimpleName())) {
                WebForum Tweb = (WebForum) a;
                if (Tweb.web.canGoBack()) {
                    Tweb.web.goBack();
                } else {
                    super.onBackPressed();
                }
            } else if (a.getClass().toString().contains(TechnologySupportActivity.class.getSimpleName())) {
                TechnologySupportActivity Ttec = (TechnologySupportActivity) a;
                if (Ttec.technologyWeb.canGoBack()) {
                    Ttec.technologyWeb.goBack();
                } else {
                    super.onBackPressed();
                }
            }
            else if(a.getLocalClassName().contains(MyRepairActivity.class.getSimpleName())) {
                Fragment currentFragment = null;
                FragmentManager fm = a.getFragmentManager();
                currentFragment = fm.findFragmentById(R.id.repair_content);
                if(currentFragment != null) {
                    if(currentFragment.toString().contains(RepairResultFrag.class.getSimpleName())){

                        fm.popBackStack();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            }
            else if(a.getClass().toString().contains(InquiryHistoryActivity.class.getName())) {
                FragmentManager fm = a.getFragmentManager();
                Fragment currentFragment = a.getFragmentManager().findFragmentById(R.id.inquiry_history_frag);

                if(currentFragment != null) {
                    if (currentFragment.toString().contains(InquiryHistoryFragment1.class.getSimpleName())) {
                        super.onBackPressed();
                    } else {
                        fm.popBackStack();
                    }
                } else {
                    super.onBackPressed();
                }
            }
            else if(a.getClass().toString().contains(SupportInquiryActivity.class.getName())) {
                Fragment currentFragment = null;
                FragmentManager fm = a.getFragmentManager();
                currentFragment = fm.findFragmentById(R.id.service_inquiry_content);
                if(currentFragment != null) {
                    if(currentFragment.toString().contains(InquiryPage1Fragment.class.getSimpleName())){
                        super.onBackPressed();
                    } else {
                        fm.popBackStack();
                    }
                } else {
                    super.onBackPressed();
                }
            }
            else if(a.getClass().toString().contains(MsgCenterActivity.class.getName())){
                // Action mode is left first on the title list, then on the detail view; only when
                // neither is in action mode does the press leave the child. If the detail fragment
                // is visible but has a different tag, the press does nothing.
                MsgCenterActivity mca=(MsgCenterActivity)a;
                MsgCenterTitleFrag tFrag = (MsgCenterTitleFrag) mca.getFragmentManager().findFragmentById(R.id.message_center_title_frag);
                if(tFrag!=null && tFrag.isVisible()){
                    if(tFrag.getTag().contentEquals("MsgCenterTitleFrag")) {
                        if(!tFrag.isActionMode()) {
                            MsgCenterDetailFrag dFrag = (MsgCenterDetailFrag) mca.getFragmentManager().findFragmentById(R.id.message_center_detail_frag);
                            if(dFrag!=null && dFrag.isVisible()){
                                if(dFrag.getTag().contentEquals("MsgCenterDetailFrag")) {
                                    if(!dFrag.isActionMode()) {super.onBackPressed();} else {dFrag.startNormalMode();}
                                }
                            } else { super.onBackPressed(); }
                        } else { tFrag.startNormalMode(); }
                    } else { super.onBackPressed();}
                }else { super.onBackPressed(); }
            } else {
                super.onBackPressed();
            }

            // Only this branch logs the exit; the search-collapse branch logs entry only.
            LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
        }
    }

    /**
     * Repeats the setup in onCreate: it re-registers this tab globally and starts HomeMainActivity
     * under the same child id with the current HomePage value.
     */
    public void newintent()
    {
        LogTool.FunctionInAndOut(className, "newintent", LogTool.InAndOut.In);
        MyGlobalVars.tabHomeActivity = this;
        Intent intent = new Intent();
        intent.setClass(this, HomeMainActivity.class);
        intent.putExtra("HomePage", MyGlobalVars.HomePage);
        startChildActivity(HomeMainActivity.class.toString(), intent);

        LogTool.FunctionInAndOut(className, "newintent", LogTool.InAndOut.Out);
    }

    /**
     * Adds only entry and exit logging around the superclass pause.
     */
    @Override
    protected void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        super.onPause();
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }


}
