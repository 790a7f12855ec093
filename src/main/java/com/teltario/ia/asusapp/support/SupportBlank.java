/*
 * Activity with no layout or behavior beyond running the standard onCreate and logging it.
 */
package com.teltario.ia.asusapp.support;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SupportBlank extends Activity  {
	
@Override
public void onCreate(Bundle savedInstanceState) {
		
		Log.d("myapp", "<SupportBlank><onCreate><In>");
		super.onCreate(savedInstanceState);
		
		Log.d("myapp", "<SupportBlank><onCreate><Out>");
	}
}
