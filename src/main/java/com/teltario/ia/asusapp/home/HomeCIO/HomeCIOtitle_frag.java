/*
 * Shows one section's list of article titles, picked by the "pos" argument, fetching pages of ten
 * from a remote API on a background thread and adding a tappable title-and-date row per article to
 * a linear layout inside a scroll view. onCreateView reads the arguments and builds the views,
 * then, only when a connection is found, loads the first page (or reuses rows cached in
 * MyGlobalVars.HomeCIO) and installs the touch listener. A drag that ends at rest after moving
 * down starts loadNewData, which fetches the next page and appends only the new rows. The row list
 * is the shared list in MyGlobalVars.HomeCIO.get(pos), and search_count holds each position's next
 * page number as text.
 */
package com.teltario.ia.asusapp.home.HomeCIO;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeCIOtitle_frag extends Fragment {

	private TabGroupActivity parentActivity;
	private LinearLayout CIOtitle;
	private View footerView;
	private TextView footer_message;
	/**
	 * Section index: 0 asks for plain pages, 1 asks by customer id, and 2 and above map to
	 * category pos - 2 in homeCIOcategoryData.
	 */
	private int pos;
	int List_number, Click_number;
	private ProgressDialog loadingDialog;
	private ArrayList<HashMap<String, String>> listViewData = new ArrayList<HashMap<String, String>>();
	private ScrollView homecioScrollview;
	/**
	 * Scroll Y from the last ACTION_MOVE, compared with the next move to tell the drag direction.
	 */
	private int release_point = 0;
	/**
	 * cate_full is set once a load brings no new rows, and nothing in this class clears it;
	 * isLoading keeps a second pull load from starting while one runs.
	 */
	private boolean drag_down, cate_full = false, isLoading = false, load_failed;
	int pre_size, after_size;
	private ProgressBar pb;
	private RelativeLayout update_layout;
	/**
	 * One slot per position (category count plus two), each starting at "1", parsed and
	 * incremented as text.
	 */
	private String[] search_count;
	private Thread DataThread;
	Bundle args;
	private CheckInternet checkInternet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("myasus", "<HomeCIOtitle_frag><onCreate><In>");
		super.onCreate(savedInstanceState);

		Log.d("myasus", "<HomeCIOtitle_frag><onCreate><Out>");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("myasus", "<HomeCIOtitle_frag><onCreateView><In>");
		View v = inflater.inflate(R.layout.homecio_title_frag, container,
				false);
		Bundle args = getArguments();
		// Arguments must be present with "pos" and "title", since both are read without a check.
		pos = args.getInt("pos");

		TextView title = (TextView) v.findViewById(R.id.homecio_title);
		title.setText(args.getString("title"));

		// The activity's parent must be a TabGroupActivity; it serves as the context for the
		// dialog, inflation and UI-thread posts.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		findview(v);

		search_count = new String[MyGlobalVars.homeCIOcategoryData.size() + 2];
		for (int i = 0; i < search_count.length; i++) {
			search_count[i] = "1";
		}
		checkInternet = new CheckInternet(parentActivity);
		// Without a connection nothing is loaded and no touch listener is set, so the list stays
		// empty and pulling does nothing.
		if(checkInternet.checkInternetConnection()){
			loadAPI();
			setListener();
			Log.d("myasus", "<HomeCIOtitle_frag><onCreateView><Out>");
			Log.d("myasus", "<HomeCIOtitle_frag><onCreateView><Return>");	
		}else{
			Log.d("myasus", "<HomeCIOtitle_frag><onCreateView><Out>");
			Log.d("myasus", "<HomeCIOtitle_frag><onCreateView><Return>");	
		}
		
		
		return v;
	}

	private void findview(View v) {
		Log.d("myasus", "<HomeCIOtitle_frag><findview><In>");
		loadingDialog = new ProgressDialog(parentActivity);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(getResources().getString(R.string.loading));

		// Inflated with no parent, so its layout params are set by hand below; it joins CIOtitle
		// only after rows are added.
		footerView = getActivity().getParent().getLayoutInflater()
				.inflate(R.layout.elv_footer, null);
		RelativeLayout.LayoutParams trparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (70.0 * (MyGlobalVars.dpi / 160.0)));
		footerView.setLayoutParams(trparams); // 設定footerView RelativeLayout

		footer_message = (TextView) footerView.findViewById(R.id.footer_text);
		update_layout = (RelativeLayout) footerView;
		homecioScrollview = (ScrollView) v.findViewById(R.id.homecio_scrollview);
		pb = new ProgressBar(new ContextThemeWrapper(parentActivity,
				android.R.style.Theme_DeviceDefault_Dialog_MinWidth));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (MyGlobalVars.dpi / 160.0 * 32.0),
				(int) (MyGlobalVars.dpi / 160.0 * 32.0));
		// The spinner sits left of the footer text and stays hidden until a load starts.
		lp.addRule(RelativeLayout.LEFT_OF, footer_message.getId());
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp.topMargin = (int) (16.0 * (MyGlobalVars.dpi / 160.0));
		lp.rightMargin = (int) (8.0 * (MyGlobalVars.dpi / 160.0));
		pb.setLayoutParams(lp);
		pb.setVisibility(View.GONE);

		update_layout.addView(pb); // 新增ProgressBar設定
		CIOtitle = (LinearLayout) v.findViewById(R.id.cio_title);
		Log.d("myasus", "<HomeCIOtitle_frag><findview><Out>");
	}

	private void setListener() {
		Log.d("myasus", "<HomeCIOtitle_frag><setListener><In>");
		homecioScrollview.setOnTouchListener(new View.OnTouchListener() { // 監聽畫面滑動之監聽

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				Log.d("myasus", "<homecioScrollview><onTouch><In>");
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (homecioScrollview.getScrollY() - release_point > 0) {
						drag_down = true;
					} else if (homecioScrollview.getScrollY() - release_point < 0) {
						drag_down = false;
					}
					release_point = homecioScrollview.getScrollY();
				}

				// Loads only when the finger lifts with the scroll where the last move left it,
				// that move went down (scroll Y rose), no load is running and the category is not
				// full; for example, Y 800 at the last move and 800 at lift fires.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& release_point == homecioScrollview.getScrollY()
						&& drag_down == true && isLoading == false
						&& cate_full != true) {
					Log.d("ysc", "homecio loaddata thread");
					isLoading = true;
					loadNewData();
				}
				Log.d("myasus", "<homecioScrollview><onTouch><Out>");
				Log.d("myasus", "<homecioScrollview><onTouch><Return>");

				// Returning false leaves the touch to the scroll view, so scrolling still works.
				return false;
			}
		});
		Log.d("myasus", "<HomeCIOtitle_frag><setListener><Out>");
	}

	private void loadNewData() { // 開始更新資料
		Log.d("myasus", "<HomeCIOtitle_frag><loadNewData><In>");
		pb.setVisibility(View.VISIBLE); // 設定ProgressBar為可見
		footer_message.setText(parentActivity.getResources().getString(
				R.string.updating));
		DataThread = new Thread(new Runnable() {
			public void run() {
				Log.d("myasus", "<DataThread><run><In>");
				try {
					// Both sizes are taken first, so a load that throws adds no rows again.
					pre_size = after_size = listViewData.size();
					MyGlobalVars.connectionAPI(parentActivity);
					load_failed = !getApiData(pos); // 開始連接網路 API
					after_size = listViewData.size();
					// The page number moves on only when rows were added; page "2" becomes "3"
					// when the rows go from 10 to 20.
					if (after_size > pre_size) {
						int temp = Integer.valueOf(search_count[pos]);
						temp++;
						search_count[pos] = Integer.toString(temp);
					}
				} catch (Exception e) {
					// The reset after the UI post is skipped when the thread has been interrupted,
					// so isLoading is also cleared here on an exception.
					isLoading = false;
					load_failed = true;
					e.printStackTrace();
					Log.d("myasus", "<DataThread><run><Exception><"+e.toString()+"><"+e.getMessage()+">");
				}

				// onDestroy interrupts this thread; the UI update is then skipped and isLoading
				// stays true.
				if (DataThread.isInterrupted()) {
					Log.d("ysc", "isInterrupted!!");
				} else {
					Log.d("ysc", "notInterrupted!!");
					parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("myasus", "<parentActivity><run><In>");
							// The fragment may have left its activity since this was posted.
							if (!isAdded()) {
								return;
							}
							if (after_size > pre_size) { // 判斷 API 回傳內容是否與原本一樣
								LayoutInflater mLayoutInflater = LayoutInflater
										.from(parentActivity);
								LayoutInflater mLayoutInflater1 = LayoutInflater
										.from(getActivity());

								HashMap<String, String> map = new HashMap<String, String>();
								Log.d("JSP", "after_size = " + after_size);
								Log.d("JSP", "pre_size = " + pre_size);
								CIOtitle.removeView(footerView); // 移除footerView
								// Starts at the old count so existing rows are not rebuilt; with
								// pre_size 10 and after_size 20, rows 10 to 19 are added.
								addRows(pre_size);
								// The footer comes back only when there are more than 10 rows;
								// otherwise it stays removed.
								if (listViewData.size() > 10) {
									CIOtitle.addView(footerView); // 有更新資料後把
																	// footerView
																	// add回
																	// CIOtitle
																	// 最後
									pb.setVisibility(View.GONE); // 設定ProgressBar為不可見
									footer_message
											.setText(parentActivity
													.getResources()
													.getString(R.string.pull_update)); // 設定footerView
																						// 文字為"拖曳更新"
								}
							} else if (load_failed) { // 載入失敗: 可再拖曳更新
								pb.setVisibility(View.GONE);
								footer_message.setText(parentActivity.getResources().getString(R.string.pull_update));
							} else {
								// A load that got no new rows means this category has no more pages,
								// which blocks further pull loads.
								cate_full = true; // 判斷類別內容是否已經全部都更新了
								CIOtitle.removeView(footerView); // 移除footerView
							}
							Log.d("myasus", "<parentActivity><run><Out>");
						}
					});
					// Cleared once the UI work is posted, which may be before that work has run.
					isLoading = false;
					Log.d("myasus", "<DataThread><run><Out>");
				}
			}
		});
		DataThread.start();
		Log.d("myasus", "<HomeCIOtitle_frag><loadNewData><Out>");
	}

	private void loadAPI() { // 載入 API
		Log.d("myasus", "<HomeCIOtitle_frag><loadAPI><In>");
		try {
			// Taken before the thread starts so the page counter advances only when the fetch
			// added rows.
			pre_size = listViewData.size();
			// HomeCIO must already hold a list for pos; an empty one means fetch, otherwise the
			// cached rows are shown at once.
			if (MyGlobalVars.HomeCIO.get(pos).size() == 0) { // 判斷是否之前已經從APi取得資料
				loadingDialog.show(); // 開始顯示loading...
				DataThread = new Thread(new Runnable() {
					public void run() {
						Log.d("myasus", "<DataThread><run><In>");
						// The returned flag is not used here; success is judged by the row count
						// alone.
						getApiData(pos); // 連接 API 以取得資料
						after_size = listViewData.size();
						if (after_size > pre_size) {
							int temp = Integer.valueOf(search_count[pos]);
							temp++;
							search_count[pos] = Integer.toString(temp);
						}
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss(); // 關閉提示畫面
								// The fragment may have left its activity while the load ran.
								if (isAdded()) {
									addview(); // 顯示資料
								}
							}
						});
						Log.d("myasus", "<DataThread><run><Out>");
					}
				});
				DataThread.start();
			} else {
				// Shares the cached list object rather than copying it.
				listViewData = MyGlobalVars.HomeCIO.get(pos); // 從MyGlobalVars讀取已經取得之資料
				// Derives the next page from the cached row count at 10 per page, a short last page
				// counting as a page; for example, 25 rows gives (25 + 9) / 10 + 1 = 4.
				search_count[pos] = Integer.toString((MyGlobalVars.HomeCIO
						.get(pos).size() + 9) / 10 + 1);
				addview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("myasus", "<HomeCIOtitle_frag><loadAPI><Exception><"+e.toString()+"><"+e.getMessage()+">");

		}

		Log.d("myasus", "<HomeCIOtitle_frag><loadAPI><Out>");
	}

	/** False when the request failed. */
	private boolean getApiData(int item) { // 從 API 取得資料
		Log.d("myasus", "<HomeCIOtitle_frag><getApiData><In>");
		
		Log.d("JSP","item = "+Integer.toString(item));
		Log.d("JSP","search_count[pos] = "+search_count[pos]);
		
		HashMap<String, String> _Params = new HashMap<String, String>();
		// Builds one of three request shapes; position 1 sends no page number, only a count and
		// the logged-in customer id.
		if (item == 0) {
			_Params.put("pg", search_count[pos]);
			_Params.put("n", "10");
		} else if (item == 1) {
			_Params.put("n", "10");
			_Params.put("cid", MyGlobalVars.loginData.get("Cus_id"));
		} else { // 其他類別之問題推薦
			_Params.put("pg", search_count[pos]);
			_Params.put("cat",
					MyGlobalVars.homeCIOcategoryData.get(item - 2).get("id"));
			_Params.put("n", "10");
		}
		boolean answered;
		try {
			// The rows are read back from MyGlobalVars.HomeCIO after this call, and any exception
			// becomes a false return.
			answered = MyGlobalVars.Api.getHomeCIOByIndex(_Params, pos); // 連接 API 去取得資料
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("myasus", "<HomeCIOtitle_frag><getApiData><Exception><"+e.toString()+"><"+e.getMessage()+">");
			Log.d("myasus", "<HomeCIOtitle_frag><getApiData><Return>");
			return false;
		}
		// Points listViewData at the shared list again so the caller's size check sees what the
		// call added.
		listViewData = MyGlobalVars.HomeCIO.get(pos);
		Log.d("myasus", "<HomeCIOtitle_frag><getApiData><Out>");
		return answered;
	}

	private void addview() { // 顯示 footerView 或無資料提示
		Log.d("myasus", "<HomeCIOtitle_frag><addview><In>");
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(getActivity());

		HashMap<String, String> map = new HashMap<String, String>();
		// With no rows only a toast appears and no footer is added.
		if (listViewData.size() == 0) { // 判斷資料是否為0
			Toast.makeText(parentActivity,
					parentActivity.getResources().getString(R.string.No_more_data),
					Toast.LENGTH_SHORT).show();
		} else {
			addRows(0);
			// Added after the rows so the footer stays last.
			CIOtitle.addView(footerView); // 載入footerView
		}
		Log.d("myasus", "<HomeCIOtitle_frag><addview><Out>");
	}

	/** A title and date row for each article from index from on; a tap opens it in the article pane. */
	private void addRows(int from) {
		for (int i = from; i < listViewData.size(); i++) {
			// The parent is passed only for layout params; the row is attached by addView below.
			View row = LayoutInflater.from(parentActivity).inflate(R.layout.phone_cio_title, CIOtitle, false);
			((TextView) row.findViewById(R.id.phone_home_cio_title)).setText(listViewData.get(i).get("Title"));
			((TextView) row.findViewById(R.id.phone_home_cio_date)).setText(listViewData.get(i).get("date"));
			final int item = i;
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// setbundle fills the args field, which the next lines hand to the article
					// fragment.
					setbundle(pos, item);
					Fragment web = new HomeCIOweb_frag();
					web.setArguments(args);
					// Replaces the cio_frag container and adds the swap to the back stack, so Back
					// returns to this list.
					getFragmentManager().beginTransaction().replace(R.id.cio_frag, web).addToBackStack(null).commit();
				}
			});
			CIOtitle.addView(row);
		}
	}

	/**
	 * Maps 1 or less to low, 2 to middle and anything higher to high; "3" gives high, and
	 * non-numeric text throws NumberFormatException.
	 */
	private String getLevel(String LevelNumber) { // 處理等級呈現方式
		Log.d("myasus", "<HomeCIOtitle_frag><getLevel><In>");
		String Level;
		int intValue = Integer.valueOf(LevelNumber);
		if (intValue <= 1) {
			Level = "低階難度";
		} else if (intValue <= 2) {
			Level = "中階難度";
		} else {
			Level = "高階難度";
		}
		Log.d("myasus", "<HomeCIOtitle_frag><getLevel><Out>");
		return Level;
	}

	private void setbundle(int i, int j) { // 建立傳遞資訊用的 Bundle
		Log.d("myasus", "<HomeCIOtitle_frag><setbundle><In>");
		args = new Bundle();
		args.putInt("List_Item", i);
		args.putInt("Click_Item", j);
		Log.d("myasus", "<HomeCIOtitle_frag><setbundle><Out>");
	}

	@Override
	public void onDestroy() {
		Log.d("myasus", "<HomeCIOtitle_frag><onDestroy><In>");
		super.onDestroy();
		// Only loadNewData's thread checks the interrupt flag; the thread started by loadAPI runs
		// its UI post anyway, where isAdded guards the view work.
		if (DataThread != null)
			DataThread.interrupt();
		Log.d("myasus", "<HomeCIOtitle_frag><onDestroy><Out>");
	}

}
