/*
 * Hosts the language selection screen. onCreate inflates the layout, creates a BackPressHandler
 * for this activity and puts a LanguageFragment in the lang_frag container. launch opens the
 * screen with no transition animation.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.Phone.Init.handler.BackPressHandler;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class LangSettingActivity extends BaseActivity {
    private final String tag = "LangSettingActivity";

    private BackPressHandler backHandler;
    public static void launch(Activity activity){
        Intent i = new Intent(activity, LangSettingActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // While MyGlobalVars.language is -1, back is routed to backHandler instead of the
        // default handling that finishes this activity.
        if(MyGlobalVars.language == -1){
            backHandler.handleBackPress();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.log(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.langsetting_activity);

        // Created in onCreate, before any back press can arrive. onBackPressed calls it whenever
        // MyGlobalVars.language is -1.
        backHandler = new BackPressHandler(activity);

        getFragmentManager().beginTransaction().replace(R.id.lang_frag, new LanguageFragment()).commit();
        LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
    }
}
