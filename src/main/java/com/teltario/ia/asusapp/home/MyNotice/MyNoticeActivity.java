/*
 * An empty tab child activity that adds nothing to TabGroupChildActivity.
 */
package com.teltario.ia.asusapp.home.MyNotice;

import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class MyNoticeActivity extends TabGroupChildActivity{

}
