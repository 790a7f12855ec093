package com.teltario.ia.asusapp.Phone.Home.QRcode;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.ia.asusapp.R;

/** Shown by the phone and pad QRCodeActivity while no code has been scanned: how to scan one. */
public class qr_intro_frag extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("myasus", "<qr_intro_frag><onCreateView><In>");
		return inflater.inflate(R.layout.qr_intro_frag, container, false);
	}
}
