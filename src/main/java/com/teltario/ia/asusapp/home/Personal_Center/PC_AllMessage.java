package com.teltario.ia.asusapp.home.Personal_Center;

import android.app.Activity;

public class PC_AllMessage extends Activity{
	
}
