/*
 * Shows one profile-related screen inside a tab child activity, chosen by the action string of the
 * launching Intent. onCreate inflates the layout that holds the R.id.frag container and then
 * passes the action to one of two dispatchers, picked by the global MyGlobalVars.ifPortrait flag.
 * Both dispatchers accept the same three action strings but build different fragment classes, so
 * the portrait and non-portrait paths fill the same container with different implementations.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import android.app.Fragment;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Personal_Center.MemberReward.MemberReward;
import com.teltario.ia.asusapp.Phone.Personal_Center.Modify_Profile.ModifyProfileFragment;
import com.teltario.ia.asusapp.Phone.Personal_Center.MyProduct.MyProduct;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.home.Personal_Center.Modify_User_Info;
import com.teltario.ia.asusapp.support.MyProduct.MyProductSupportFragment;

/**
 * Child of a tab group whose whole content is a single fragment slot.
 */
public class ZennyStartOtherServiceActivity extends TabGroupChildActivity {
    private final String className = ZennyStartOtherServiceActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate",
                LogTool.InAndOut.In);
        // The layout must be set before any transaction, because each dispatcher targets R.id.frag
        // inside it.
        setContentView(R.layout.zenny_to_otherservice);
        // With a null action no fragment is added and the screen shows only the bare layout.
        if (getIntent().getAction() != null) {
            String action = getIntent().getAction();
            // Portrait builds the Phone fragments; otherwise addFrag_Pad builds the home/support
            // variants for the same actions.
            if (MyGlobalVars.ifPortrait) {
                addFrag(action);
            } else {
                addFrag_Pad(action);
            }
        }
        LogTool.FunctionInAndOut(className, "onCreate",
                LogTool.InAndOut.Out);
    }

    /**
     * Maps "ModifyProfile", "MyProduct" or "MemberReward" to a fragment; any other string commits
     * nothing and leaves the container empty.
     */
    private void addFrag(String action) {
        LogTool.FunctionInAndOut(className, "addFrag",
                LogTool.InAndOut.In);
        if (action.equals("ModifyProfile")) {
            Fragment frag = new ModifyProfileFragment();
            // replace rather than add, so a repeated call swaps the fragment instead of stacking a
            // second one in R.id.frag.
            getFragmentManager().beginTransaction()
                    .replace(R.id.frag, frag).commit();

        } else if (action.equals("MyProduct")) {
            Fragment myproduct = new MyProduct();
            getFragmentManager().beginTransaction()
                    .replace(R.id.frag, myproduct).commit();
        } else if (action.equals("MemberReward")) {
            Fragment frag = new MemberReward();
            getFragmentManager().beginTransaction()
                    .replace(R.id.frag, frag).commit();

        }
        LogTool.FunctionInAndOut(className, "addFrag",
                LogTool.InAndOut.Out);
    }

    /**
     * Same action names as addFrag, but each maps to the tablet-layout fragment class, e.g.
     * "MyProduct" gives MyProductSupportFragment.
     */
    private void addFrag_Pad(String action) {
        LogTool.FunctionInAndOut(className, "addFrag_Pad",
                LogTool.InAndOut.In);
        if (action.equals("ModifyProfile")) {
            Fragment frag = new Modify_User_Info();
            getFragmentManager().beginTransaction()
                    .replace(R.id.frag, frag).commit();

        } else if (action.equals("MyProduct")) {
            Fragment myproduct = new MyProductSupportFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.frag, myproduct).commit();
        } else if (action.equals("MemberReward")) {
            // Fully qualified because the Phone MemberReward class is imported under the same
            // simple name.
            Fragment frag = new com.teltario.ia.asusapp.home.Personal_Center.MemberReward();
            getFragmentManager().beginTransaction()
                    .replace(R.id.frag, frag).commit();
        }
        LogTool.FunctionInAndOut(className, "addFrag_Pad",
                LogTool.InAndOut.Out);
    }

}
