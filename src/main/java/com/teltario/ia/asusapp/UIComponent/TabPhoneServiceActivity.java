/*
 * Hosts the service tab: it stores itself in MyGlobalVars.tabphoneService and starts
 * ServiceActivity as the first child, using that class's toString as the child id. Back presses
 * move through ServiceActivity's WebView history and leave through the group default only when the
 * WebView cannot go back.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Service.ServiceActivity;

public class TabPhoneServiceActivity extends TabGroupActivity {

    private final String className = TabPhoneServiceActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        MyGlobalVars.tabphoneService = this;

        Intent intent = new Intent();
        intent.setClass(this, ServiceActivity.class);
        startChildActivity(ServiceActivity.class.toString(), intent);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);

    }

    @Override
    public void onBackPressed(){
        LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);


        // Looks the child up by the id passed to startChildActivity in onCreate rather than asking
        // for the current child, so this always reaches the ServiceActivity instance.
        ServiceActivity SA = (ServiceActivity) getLocalActivityManager().getActivity(ServiceActivity.class.toString());
        if(SA.w.canGoBack()){
            SA.w.goBack();
        }
        else{
            super.onBackPressed();
        }
        LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
    }
}
