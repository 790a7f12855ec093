package com.teltario.ia.asusapp.Phone.Personal_Center;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Personal_Center.MemberReward.MemberReward;
import com.teltario.ia.asusapp.Phone.Personal_Center.Modify_Profile.ModifyProfileFragment;
import com.teltario.ia.asusapp.Phone.Personal_Center.Notice.NoticeCategory_Fragment;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

/**
 * The personal centre, first screen of the hub's personal-centre tab (TabPhonePCActivity): it
 * greets the member who is logged in, or offers the hub's login panel. Notices open in the tab's
 * stack; member rewards and the member's profile (with its password change) open below the
 * header, in frame_container.
 */
public class PhonePCActivity extends TabGroupChildActivity {
	private TextView memberText;
	private View loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("myasus", "<PhonePCActivity><onCreate><In>");
		setContentView(R.layout.phone_pc_activity);
		memberText = (TextView) findViewById(R.id.pc_member);
		loginButton = findViewById(R.id.pc_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyGlobalVars.mMain.expandLog();
			}
		});
		findViewById(R.id.pc_notice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (requireLogin()) {
					Intent intent = new Intent(PhonePCActivity.this, NoticeCategory_Fragment.class);
					((TabGroupActivity) getParent()).startChildActivity(NoticeCategory_Fragment.class.toString(), intent);
				}
			}
		});
		findViewById(R.id.pc_reward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(new MemberReward());
			}
		});
		findViewById(R.id.pc_modify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(new ModifyProfileFragment());
			}
		});
		Log.d("myasus", "<PhonePCActivity><onCreate><Out>");
	}

	/** The member's name as the old screens greet them: nickname, else first name, else the account. */
	@Override
	protected void onResume() {
		super.onResume();
		boolean member = MyGlobalVars.checkLogin && !MyGlobalVars.loginData.isEmpty();
		loginButton.setVisibility(member ? View.GONE : View.VISIBLE);
		if (!member) {
			memberText.setText(R.string.member_guest);
			return;
		}
		String name = MyGlobalVars.loginData.get("NickName");
		if (name == null || name.isEmpty()) {
			name = MyGlobalVars.loginData.get("FirstName");
		}
		if (name == null || name.isEmpty()) {
			name = MyGlobalVars.loginData.get("LoginID");
		}
		memberText.setText(getString(R.string.welcome, name));
	}

	/** Logged out, the hub's login panel opens instead. */
	private boolean requireLogin() {
		if (MyGlobalVars.checkLogin) {
			return true;
		}
		MyGlobalVars.mMain.expandLog();
		return false;
	}

	private void show(Fragment page) {
		if (requireLogin()) {
			getFragmentManager().beginTransaction().replace(R.id.frame_container, page).commit();
		}
	}
}
