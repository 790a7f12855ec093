/*
 * Hosts the registration tab: it stores itself in MyGlobalVars.tabphoneRegister and starts
 * PhoneRegister as the first child, using that class's toString as the child id. Activity results
 * are only logged and passed on to TabGroupActivity.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Register.PhoneRegister;

public class TabPhoneRegisterActivity extends TabGroupActivity{

    private final String className = TabPhoneRegisterActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        MyGlobalVars.tabphoneRegister = this;

        Intent intent = new Intent();
        intent.setClass(this, PhoneRegister.class);
        startChildActivity(PhoneRegister.class.toString(), intent);
        
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.In);

        // The result goes to the superclass unchanged, with no routing by request code, unlike the
        // live chat tab.
        super.onActivityResult(requestCode, resultCode, data);

        LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.Out);
    }

}
