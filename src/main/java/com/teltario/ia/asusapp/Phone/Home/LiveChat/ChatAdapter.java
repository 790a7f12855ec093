/*
 * Binds a list of chat rows, each a string map, to recycled list item views. User messages go on
 * one side, agent messages on the other, and system notes or dividers sit between them. getView
 * reads each row's "identity", "type" and "status" keys to pick which parts of the shared
 * live_chat_item layout to show, turns text into clickable email, web, phone, survey or service
 * spans, and decodes local image files into a bitmap cache keyed by file path. Touches on spans
 * and on upload or download buttons go to an OnCASendFileRequestedListener, a ZennyChatFrag or a
 * ServiceEventItem's span object. A survey click rewrites its own row's type and calls
 * notifyDataSetChanged, so that row is drawn again by a different branch.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.ZennyChatFrag.ServiceEventItem;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 處理聊天訊息的 Adapter，可支援 text 與 image 混排，訊息靠左靠右置放
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Tag passed to every LogTool call so log entries name this adapter.
	 */
	private static final String className = ChatAdapter.class.getSimpleName();
	/**
	 * Rows shown by the list, held by reference, so changes the caller makes to the same list
	 * appear after notifyDataSetChanged; each map uses keys such as identity, type, status,
	 * message, time, isSingleLine, agent_name, file_id, file_name, progress, tag, function and
	 * voteId.
	 */
	private ArrayList<HashMap<String, String>> mListData;
	private Context mContext;
	/**
	 * Decoded thumbnails keyed by the file path stored in a row's "message", so a row scrolled
	 * back into view reuses its bitmap instead of decoding the file again; only clearCache empties
	 * it.
	 */
	private HashMap<String, Bitmap> img;
	/**
	 * Receives survey votes from type 4 agent rows; only the four-argument constructor sets it.
	 */
	private ZennyChatFrag zcf;
	/**
	 * Indexed by the "function_num" values in a type 5 row's "function" JSON; only the
	 * four-argument constructor sets it.
	 */
	private ArrayList<ServiceEventItem> linstenerMap;
	// 檔案傳輸與連結點擊的回呼
	public interface OnCASendFileRequestedListener {
		/**
		 * Called on touch release of an upload prompt's accept button with that row's "tag".
		 */
		void CASendFile(final String filename);

		/**
		 * Called on touch release of an upload prompt's decline button with that row's "tag".
		 */
		void CARejctFile(final String filename);

		/**
		 * Called from an email span made in filter2 with exactly the text the span covers.
		 */
		void CAViewEmail(final String email);

		/**
		 * Called from a URL span made in filter2 with the matched text, which may lack a scheme.
		 */
		void CAViewWeb(final String weburl);

		/**
		 * Called from a phone span made in filter2 with the matched digits and symbols as written.
		 */
		void CAViewDial(final String dialnum);

		/**
		 * Called when the agent's file offer is accepted, with the row's "file_id" and
		 * "file_name".
		 */
		void CADownloadFile(final String file_id, final String file_name);

		/**
		 * Called when the agent's file offer is declined, with the row's "file_id".
		 */
		void CARejectDownloadFile(final String file_id);
	}

	/**
	 * Target of the link and file callbacks; set only by the two-argument constructor, and
	 * filter2's spans skip their callback while it is null.
	 */
	protected OnCASendFileRequestedListener mFileListener = null;

	/**
	 * Keeps the fragment and service list needed by type 4 and type 5 agent rows; mFileListener
	 * stays null with this constructor, so the link spans from filter2 do nothing when tapped.
	 */
	public ChatAdapter(Context pContext, ZennyChatFrag zcf,
			ArrayList<HashMap<String, String>> pListData,
			ArrayList<ServiceEventItem> linstenerMap) {
		LogTool.FunctionInAndOut(className, "ChatAdapter", InAndOut.In);
		mContext = pContext;
		this.zcf = zcf;
		mListData = pListData;
		img = new HashMap<String, Bitmap>();
		this.linstenerMap = linstenerMap;
		LogTool.FunctionInAndOut(className, "ChatAdapter", InAndOut.Out);
	}

	/**
	 * Looks up the running LiveChatActivity by its class string in the local activity manager of
	 * MyGlobalVars.tabPhoneLiveChat and uses it as the file and link listener; zcf and
	 * linstenerMap stay null with this constructor.
	 */
	public ChatAdapter(Context pContext,
			ArrayList<HashMap<String, String>> pListData) {
		LogTool.FunctionInAndOut(className, "ChatAdapter", InAndOut.In);
		mContext = pContext;
		mListData = pListData;
		img = new HashMap<String, Bitmap>();
		LiveChatActivity LCA = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat
				.getLocalActivityManager().getActivity(
						LiveChatActivity.class.toString());
		// The cast requires LiveChatActivity to implement OnCASendFileRequestedListener; if the
		// lookup yields null, mFileListener is simply null.
		mFileListener = (OnCASendFileRequestedListener) LCA;
		LogTool.FunctionInAndOut(className, "ChatAdapter", InAndOut.Out);
	}

	// about 90-degree rotation
	public static Bitmap DetectRoatation(Bitmap myBitmap, int orientation) {
		// Maps an EXIF orientation to a clockwise turn: ROTATE_90, ROTATE_180 and ROTATE_270
		// rotate by that many degrees, and any other value, including NORMAL and the mirrored
		// orientations, returns the bitmap unchanged. The number passed to FunctionReturn records
		// which branch ran, 0 to 3.
		LogTool.FunctionInAndOut(className, "DetectRoatation", InAndOut.In);
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			LogTool.FunctionReturn(className, "DetectRoatation", 0);
			myBitmap = RotateBitmap(myBitmap, 90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			LogTool.FunctionReturn(className, "DetectRoatation", 1);
			myBitmap = RotateBitmap(myBitmap, 180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			LogTool.FunctionReturn(className, "DetectRoatation", 2);
			myBitmap = RotateBitmap(myBitmap, 270);
			break;
		default:
			LogTool.FunctionReturn(className, "DetectRoatation", 3);
			break;
		}
		return myBitmap;
	}

	// Rotation component
	private static Bitmap RotateBitmap(Bitmap source, float angle) {
		// Applies the angle through a Matrix and Bitmap.createBitmap with filtering on, which
		// yields a new bitmap; a 90 or 270 degree turn swaps the sides, so a 400x300 source comes
		// back 300x400.
		LogTool.FunctionInAndOut(className, "RotateBitmap", InAndOut.In);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		LogTool.FunctionReturn(className, "RotateBitmap");
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * The row count is the current size of the shared mListData.
	 */
	@Override
	public int getCount() {
		LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
		LogTool.FunctionReturn(className, "getCount");
		return mListData.size();
	}

	/**
	 * Returns no item object; getView reads rows from mListData by position instead.
	 */
	@Override
	public Object getItem(int position) {
		LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
		LogTool.FunctionReturn(className, "getCount");
		return null;
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
		LogTool.FunctionReturn(className, "getItemId");
		return 0;
	}

	/**
	 * All rows report disabled, so the ListView does not treat a row as selectable or clickable as
	 * a whole; spans, buttons and thumbnails inside still take their own touches.
	 */
	@Override
	public boolean isEnabled(int position) {
		LogTool.FunctionInAndOut(className, "isEnabled", InAndOut.In);
		LogTool.FunctionReturn(className, "isEnabled");
		return false;
	}

	/**
	 * Fills one row: it reuses or inflates the item view, hides every optional part, then shows
	 * only the parts for the row's identity, type and status. An identity of "0" is the user, "1"
	 * an agent, and any other value a system row; for images and files, "message" holds a local
	 * file path.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogTool.FunctionInAndOut(className, "getView", InAndOut.In);

		ViewHolder holder;

		// A new view is inflated with no parent and its child views are looked up once into a
		// ViewHolder stored as the tag, so recycled views skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.live_chat_item, null);
			holder = new ViewHolder();
			holder.agent_name = (TextView) convertView
					.findViewById(R.id.agent_name);

			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.user_image);
			holder.pb = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.user_img_status = (ImageView) convertView
					.findViewById(R.id.user_img_status);

			holder.agent_thumbnail = (ImageView) convertView
					.findViewById(R.id.agent_image);
			holder.agent_pb = (ProgressBar) convertView
					.findViewById(R.id.agent_progressBar);
			holder.agent_img_status = (ImageView) convertView
					.findViewById(R.id.agent_img_status);
			holder.agent_message_time = (TextView) convertView
					.findViewById(R.id.agent_message_time);
			holder.agent_message = (TextView) convertView
					.findViewById(R.id.agent_message);
			holder.user_message = (TextView) convertView
					.findViewById(R.id.user_message);
			holder.zenny_pic = (ImageView) convertView
					.findViewById(R.id.zenny_pic);
			holder.onlinechat_pic = (ImageView) convertView
					.findViewById(R.id.onlinechat_pic);
			holder.user_layout = (RelativeLayout) convertView
					.findViewById(R.id.user_layout);
			holder.agent_layout = (RelativeLayout) convertView
					.findViewById(R.id.agent_layout);
			// Text selection on the two message views is turned on only from Lollipop up.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				holder.user_message.setTextIsSelectable(true);
				holder.agent_message.setTextIsSelectable(true);
			}
			// Width caps are given in dp and turned into pixels as dpi / 160 * dp; with
			// MyGlobalVars.sw at 320 and a dpi of 480, the message cap is 480 / 160 * 212 = 636 px
			// and the thumbnail box is 417 px square.
			if (MyGlobalVars.sw == 320) {
				holder.agent_message.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 212));
				holder.user_message.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 212));

				holder.thumbnail.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 139));
				holder.agent_thumbnail.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 139));
				holder.thumbnail.setMaxHeight((int) (MyGlobalVars.dpi
						/ (double) 160 * 139));
				holder.agent_thumbnail.setMaxHeight((int) (MyGlobalVars.dpi
						/ (double) 160 * 139));

			} else if (MyGlobalVars.sw == 360) {
				// For sw 360 the same formula uses 242 dp for text and 159 dp for thumbnails, for
				// example 320 / 160 * 242 = 484 px at dpi 320.
				holder.agent_message.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 242));
				holder.user_message.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 242));

				holder.thumbnail.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 159));
				holder.agent_thumbnail.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 159));
				holder.thumbnail.setMaxHeight((int) (MyGlobalVars.dpi
						/ (double) 160 * 159));
				holder.agent_thumbnail.setMaxHeight((int) (MyGlobalVars.dpi
						/ (double) 160 * 159));
			} else {
				// 320、360 以外（或未設定）
				holder.agent_message.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 404));
				// Wider caps apply here: 404 dp for text and 279 dp for thumbnails, for example
				// 240 / 160 * 404 = 606 px at dpi 240.
				holder.user_message.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 404));

				holder.thumbnail.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 279));
				holder.agent_thumbnail.setMaxWidth((int) (MyGlobalVars.dpi
						/ (double) 160 * 279));
				holder.thumbnail.setMaxHeight((int) (MyGlobalVars.dpi
						/ (double) 160 * 279));
				holder.agent_thumbnail.setMaxHeight((int) (MyGlobalVars.dpi
						/ (double) 160 * 279));
			}

			holder.user_message_time = (TextView) convertView
					.findViewById(R.id.user_message_time);
			holder.user_message_status = (ImageView) convertView
					.findViewById(R.id.user_message_status);
			holder.sys_message = (TextView) convertView
					.findViewById(R.id.sys_message);
			holder.user_check_upload_bg = (RelativeLayout) convertView
					.findViewById(R.id.user_check_upload_bg);
			holder.user_check_upload_yes = (Button) convertView
					.findViewById(R.id.user_check_upload);
			holder.user_check_upload_no = (Button) convertView
					.findViewById(R.id.user_decline_upload);

			holder.agent_cancel_download_notice = (TextView) convertView
					.findViewById(R.id.agent_cancel_download_notice);
			holder.agent_check_download_yes = (Button) convertView
					.findViewById(R.id.agent_check_download);
			holder.agent_check_download_no = (Button) convertView
					.findViewById(R.id.agent_decline_download);
			holder.agent_send_file_name = (TextView) convertView
					.findViewById(R.id.agent_send_file_name);
			// The file name cap is fixed at 242 dp whatever MyGlobalVars.sw holds.
			holder.agent_send_file_name.setMaxWidth((int) (MyGlobalVars.dpi
					/ (double) 160 * 242));
			holder.agent_check_download_bg = (RelativeLayout) convertView
					.findViewById(R.id.agent_check_download_bg);
			holder.check_download_progress_bg = (RelativeLayout) convertView
					.findViewById(R.id.check_download_progress_bg);
			holder.agent_check_download_progress_bg = (RelativeLayout) convertView
					.findViewById(R.id.agent_check_download_progress_bg);
			holder.agent_check_download_button_bg = (RelativeLayout) convertView
					.findViewById(R.id.agent_check_download_button_bg);
			holder.agent_send_file_notice = (TextView) convertView
					.findViewById(R.id.agent_send_file_notice);

			holder.user_img_time = (TextView) convertView
					.findViewById(R.id.user_img_time);
			holder.agent_img_time = (TextView) convertView
					.findViewById(R.id.agent_img_time);

			holder.sys_line = (RelativeLayout) convertView
					.findViewById(R.id.sys_line);

			// The tag is set only here, on creation; the else branch relies on every convertView
			// having come from this method with its holder as the tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hides every optional part first because a recycled view still shows whatever the
		// previous row in that slot displayed; each branch below then turns on only its own parts.
		holder.zenny_pic.setVisibility(View.GONE);
		holder.onlinechat_pic.setVisibility(View.GONE);
		holder.user_layout.setVisibility(View.GONE);
		holder.agent_layout.setVisibility(View.GONE);
		holder.agent_name.setVisibility(View.GONE);
		holder.user_check_upload_bg.setVisibility(View.GONE);
		holder.thumbnail.setVisibility(View.GONE);
		holder.user_img_status.setVisibility(View.GONE);
		holder.user_img_time.setVisibility(View.GONE);
		holder.agent_thumbnail.setVisibility(View.GONE);
		holder.agent_img_status.setVisibility(View.GONE);
		holder.agent_message.setVisibility(View.GONE);
		holder.agent_message_time.setVisibility(View.GONE);
		holder.agent_img_time.setVisibility(View.GONE);
		holder.user_message.setVisibility(View.GONE);
		holder.user_message_time.setVisibility(View.GONE);
		holder.user_message_status.setVisibility(View.GONE);
		holder.sys_message.setVisibility(View.GONE);
		holder.agent_send_file_name.setVisibility(View.GONE);
		holder.agent_check_download_bg.setVisibility(View.GONE);
		holder.agent_check_download_button_bg.setVisibility(View.GONE);
		holder.agent_check_download_progress_bg.setVisibility(View.GONE);
		holder.agent_send_file_notice.setVisibility(View.GONE);
		holder.check_download_progress_bg.setVisibility(View.GONE);
		holder.sys_line.setVisibility(View.GONE);
		// Clears the user thumbnail's touch handler so a recycled view does not open an earlier
		// row's image.
		holder.thumbnail.setOnTouchListener(null);
		holder.agent_cancel_download_notice.setVisibility(View.GONE);
		// Each row map needs "identity" and "type"; rows taking the image or file branches also
		// need "status", because these lookups call equals on the stored value.
		if (mListData.get(position).get("identity").equals("0")) {
			// User's message.
			holder.user_layout.setVisibility(View.VISIBLE);
			holder.agent_layout.setVisibility(View.GONE);
			if (mListData.get(position).get("type").equals("0")) {
				// Text
				holder.user_message.setVisibility(View.VISIBLE);
				// A missing "isSingleLine" falls back to the multi-line bubble, as does any value
				// other than "1".
				if (mListData.get(position).get("isSingleLine") != null) {
					if (mListData.get(position).get("isSingleLine").equals("1")) {
						holder.user_message
								.setBackgroundResource(R.drawable.blue_dialog_single);
					} else {
						holder.user_message
								.setBackgroundResource(R.drawable.blue_dialog_multi);
					}
				} else {
					holder.user_message
							.setBackgroundResource(R.drawable.blue_dialog_multi);
				}

				// The span string wraps the raw message, so filter2 can attach spans at the same
				// character offsets its matchers find in that message.
				SpannableString ss = new SpannableString(
						mListData.get(position).get("message"));

				// filter2 returns the same ss now carrying email, URL and phone spans, and
				// BufferType.SPANNABLE keeps those spans on the TextView.
				holder.user_message.setText(
						filter2(mListData.get(position).get("message"), ss),
						BufferType.SPANNABLE);
				// LinkMovementMethod routes touches on the text to its ClickableSpans; without it
				// the spans added by filter2 would not respond.
				holder.user_message.setMovementMethod(LinkMovementMethod
						.getInstance());

				holder.user_message_time.setVisibility(View.VISIBLE);
				holder.user_message_status.setVisibility(View.VISIBLE);
				holder.user_message_time.setText(mListData.get(position).get(
						"time"));
				// The delivery icon is chosen only when "status" is present: "0" shows the arrow
				// and any other value the check mark; without the key the icon keeps whatever
				// image the recycled view last had.
				if (mListData.get(position).containsKey("status")) {
					if (mListData.get(position).get("status").equals("0")) {
						// status
						holder.user_message_status
								.setImageResource(R.drawable.livechat_arrow);
					} else {
						holder.user_message_status
								.setImageResource(R.drawable.livechat_check);
					}
				}
			} else {
				// Image
				if (mListData.get(position).get("status").equals("0")) {
					// Upload status "0" shows accept and decline buttons, "1" a check mark with
					// the time, "2" a cross, and any other value the progress bar filled from
					// "progress"; the thumbnail is shown in every case.
					holder.user_check_upload_bg.setVisibility(View.VISIBLE);
					// Relies on mFileListener, which only the two-argument constructor sets; the
					// handler acts on touch release and returns true for every event, so the
					// button's own touch handling never runs.
					holder.user_check_upload_yes
							.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_UP) {
										mFileListener
												.CASendFile(mListData
														.get(position).get(
																"tag"));
									}
									return true;
								}
							});
					holder.user_check_upload_no
							.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_UP) {
										mFileListener
												.CARejctFile(mListData
														.get(position).get(
																"tag"));
									}
									return true;
								}
							});
				} else if (mListData.get(position).get("status").equals("1")) {
					// image
					holder.user_check_upload_bg.setVisibility(View.GONE);
					// Status "1" means the upload finished, shown as a check mark with the send
					// time.
					holder.user_img_status.setVisibility(View.VISIBLE);
					holder.user_img_status
							.setImageResource(R.drawable.livechat_check);
					holder.user_img_time.setVisibility(View.VISIBLE);
					holder.user_img_time.setText(mListData.get(position).get(
							"time"));
				} else if (mListData.get(position).get("status").equals("2")) {
					// image
					holder.user_check_upload_bg.setVisibility(View.GONE);
					// Status "2" shows the cross icon without a time.
					holder.user_img_status.setVisibility(View.VISIBLE);
					holder.user_img_status
							.setImageResource(R.drawable.livechat_x);
				} else {
					// image upload progressbar
					holder.check_download_progress_bg.setVisibility(View.VISIBLE);
					holder.user_check_upload_bg.setVisibility(View.GONE);
					// "progress" must hold an integer string such as "45", which Integer.valueOf
					// parses for the user progress bar.
					holder.pb.setProgress(Integer.valueOf(mListData
							.get(position).get("progress")));
				}
				holder.thumbnail.setVisibility(View.VISIBLE);

				// The cache key is the file path, so two rows pointing at the same file share one
				// decoded bitmap.
				if (img.containsKey(mListData.get(position).get("message"))) {
					holder.thumbnail.setImageBitmap(img.get(mListData.get(
							position).get("message")));
				} else {
					File imgFile = new File(mListData.get(position).get(
							"message"));
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The sample size grows with the file size in whole KB: under 512 KB it is 0,
					// which BitmapFactory treats like 1 (full size); 512 to 1023 KB gives 4; 1024
					// to 2047 KB gives 16; 2048 KB and above gives 32. For example, a 1500 KB file
					// decodes at 1/16 of its width and height, and 524287 bytes still counts as
					// 511 KB.
					long fileKB = imgFile.length() / 1024;
					if(fileKB < 512){
						opts.inSampleSize = 0 ;
					}else if(fileKB >=  512 && fileKB < 1024){
						opts.inSampleSize = 4 ;
					}else if(fileKB >= 1024 && fileKB < 2048){
						opts.inSampleSize = 16 ;
					}else{
						opts.inSampleSize = 32 ;
					}
					// decodeFile reads the file at 1/inSampleSize of each side with the options
					// chosen above.
					Bitmap myBitmap = BitmapFactory.decodeFile(
							imgFile.getAbsolutePath(),opts);
					try {
						// Reads the EXIF orientation from the same path, defaulting to NORMAL when
						// the tag is absent, and turns the bitmap upright; an IOException while
						// reading it keeps the bitmap as decoded.
						int orientation = new ExifInterface(mListData.get(
								position).get("message")).getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);
						myBitmap = DetectRoatation(myBitmap, orientation);
					} catch (IOException e) {
						e.printStackTrace();
					}
					holder.thumbnail.setImageBitmap(myBitmap);
					// The result is cached even if rotation was skipped, so later rows with this
					// path reuse it as is.
					img.put(mListData.get(position).get("message"), myBitmap);
				}
				holder.thumbnail.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							;
						if (event.getAction() == MotionEvent.ACTION_CANCEL)
							;
						if (event.getAction() == MotionEvent.ACTION_UP) {
							try {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(
										mListData.get(position).get("message"))),
										"image/*");
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								// When no app can handle the intent, the no_pdf_service string is
								// shown as a toast.
								Toast.makeText(
										mContext,
										mContext.getResources().getString(R.string.no_pdf_service),
										Toast.LENGTH_SHORT).show();
							}
						}
						return true;
					}
				});
			}
		} else if (mListData.get(position).get("identity").equals("1")) {
			// Agent's message.
			holder.user_layout.setVisibility(View.GONE);
			// Agent types: "0" is plain text with the online chat avatar, "5" text with optional
			// service links, "4" survey text and "6" HTML; any other type is a file transfer
			// driven by "status".
			holder.agent_layout.setVisibility(View.VISIBLE);
			if (mListData.get(position).get("type").equals("0")) {
				// text
				holder.zenny_pic.setVisibility(View.GONE);
				// Type 0 uses the online chat avatar and runs the message through filter2 for
				// email, web and phone links.
				holder.onlinechat_pic.setVisibility(View.VISIBLE);
				holder.agent_name.setVisibility(View.VISIBLE);
				holder.agent_name.setText(mListData.get(position).get(
						"agent_name"));
				holder.agent_message.setVisibility(View.VISIBLE);
				SpannableString ss = new SpannableString(
						mListData.get(position).get("message"));
				holder.agent_message.setText(
						filter2(mListData.get(position).get("message"), ss),
						BufferType.SPANNABLE);
				if (mListData.get(position).get("isSingleLine") != null) {
					if (mListData.get(position).get("isSingleLine").equals("1")) {
						holder.agent_message
								.setBackgroundResource(R.drawable.grey_dialog_single);
					} else {
						holder.agent_message
								.setBackgroundResource(R.drawable.grey_dialog_multi);
					}
				} else {
					holder.agent_message
							.setBackgroundResource(R.drawable.grey_dialog_multi);
				}
				holder.agent_message.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.agent_message_time.setVisibility(View.VISIBLE);
				holder.agent_message_time.setText(mListData.get(position).get(
						"time"));
			} else if (mListData.get(position).get("type").equals("5")) {
				// text
				holder.zenny_pic.setVisibility(View.VISIBLE);
				// Type 5 switches to the zenny_pic avatar; its links come only from the row's
				// "function" JSON, not from filter2.
				holder.onlinechat_pic.setVisibility(View.GONE);
				holder.agent_name.setVisibility(View.VISIBLE);
				holder.agent_name.setText(mListData.get(position).get(
						"agent_name"));
				holder.agent_message.setVisibility(View.VISIBLE);
				if (mListData.get(position).containsKey("function")) {
					SpannableString ss = new SpannableString(
							mListData.get(position).get("message"));
					// startOtherServicefilter reads the JSON list in "function" and places each
					// referenced ServiceEventItem's span over the first place its title appears in
					// the message.
					holder.agent_message.setText(
							startOtherServicefilter(
									mListData.get(position).get("message"), ss,
									linstenerMap,
									mListData.get(position).get("function")),
							BufferType.SPANNABLE);
				} else {
					// Without "function" the text is set plain, with no spans.
					holder.agent_message.setText(mListData.get(position).get(
							"message"));
				}
				if (mListData.get(position).get("isSingleLine") != null) {
					if (mListData.get(position).get("isSingleLine").equals("1")) {
						holder.agent_message
								.setBackgroundResource(R.drawable.grey_dialog_single);
					} else {
						holder.agent_message
								.setBackgroundResource(R.drawable.grey_dialog_multi);
					}
				} else {
					holder.agent_message
							.setBackgroundResource(R.drawable.grey_dialog_multi);
				}
				holder.agent_message.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.agent_message_time.setVisibility(View.VISIBLE);
				holder.agent_message_time.setText(mListData.get(position).get(
						"time"));
			} else if (mListData.get(position).get("type").equals("4")) {
				// text
				holder.zenny_pic.setVisibility(View.VISIBLE);
				// Type 4 is a survey prompt whose two answer phrases become clickable; after a
				// vote the row is rewritten to type 5 and drawn by the branch above.
				holder.onlinechat_pic.setVisibility(View.GONE);
				holder.agent_name.setVisibility(View.VISIBLE);
				holder.agent_name.setText(mListData.get(position).get(
						"agent_name"));
				holder.agent_message.setVisibility(View.VISIBLE);
				SpannableString ss = new SpannableString(mListData.get(position)
						.get("message"));
				holder.agent_message.setText(
						filterSurveyString(position,
								mListData.get(position).get("message"), ss),
						BufferType.SPANNABLE);
				if (mListData.get(position).get("isSingleLine") != null) {
					if (mListData.get(position).get("isSingleLine").equals("1")) {
						holder.agent_message
								.setBackgroundResource(R.drawable.grey_dialog_single);
					} else {
						holder.agent_message
								.setBackgroundResource(R.drawable.grey_dialog_multi);
					}
				} else {
					holder.agent_message
							.setBackgroundResource(R.drawable.grey_dialog_multi);
				}
				holder.agent_message.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.agent_message_time.setVisibility(View.VISIBLE);
				holder.agent_message_time.setText(mListData.get(position).get(
						"time"));

			} else if (mListData.get(position).get("type").equals("6")) {
				// text
				holder.zenny_pic.setVisibility(View.VISIBLE);
				// Type 6 renders "message" through Html.fromHtml, so links come from the markup
				// itself rather than from the regex filters.
				holder.onlinechat_pic.setVisibility(View.GONE);
				holder.agent_name.setVisibility(View.VISIBLE);
				holder.agent_name.setText(mListData.get(position).get(
						"agent_name"));
				holder.agent_message.setVisibility(View.VISIBLE);
				Spanned msg = Html.fromHtml(mListData.get(position).get(
						"message"));
				holder.agent_message.setText(msg);
				if (mListData.get(position).get("isSingleLine") != null) {
					if (mListData.get(position).get("isSingleLine").equals("1")) {
						holder.agent_message
								.setBackgroundResource(R.drawable.grey_dialog_single);
					} else {
						holder.agent_message
								.setBackgroundResource(R.drawable.grey_dialog_multi);
					}
				} else {
					holder.agent_message
							.setBackgroundResource(R.drawable.grey_dialog_multi);
				}
				holder.agent_message.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.agent_message_time.setVisibility(View.VISIBLE);
				holder.agent_message_time.setText(mListData.get(position).get(
						"time"));
			} else {
				// File offers from the agent: status "0" shows download accept and decline
				// buttons, "1" the received file, "2" the cancelled notice, and any other value
				// the download progress bar.
				if (mListData.get(position).get("status").equals("0")) {
					// check download
					holder.agent_send_file_notice.setVisibility(View.VISIBLE);
					// The notice text is the agent name, a space, then the check_download string.
					holder.agent_send_file_notice.setText(mListData
							.get(position).get("agent_name")
							+ " "
							+ mContext.getResources().getString(
									R.string.check_download));
					holder.agent_check_download_button_bg
							.setVisibility(View.VISIBLE);
					holder.agent_send_file_name.setVisibility(View.VISIBLE);
					holder.agent_send_file_name.setText(mListData.get(position)
							.get("file_name"));
					holder.agent_check_download_bg.setVisibility(View.VISIBLE);
					// Both buttons act on touch release and pass this row's "file_id", and accept
					// also passes "file_name"; they call mFileListener directly, which only the
					// two-argument constructor sets.
					holder.agent_check_download_yes
							.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_UP) {
										// 下載image
										mFileListener.CADownloadFile(mListData
												.get(position).get("file_id"),
												mListData.get(position).get(
														"file_name"));
									}
									return true;
								}
							});
					holder.agent_check_download_no
							.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_UP) {
										// 送cancel download
										mFileListener.CARejectDownloadFile(mListData
												.get(position).get("file_id"));
									}
									return true;
								}
							});
				} else if (mListData.get(position).get("status").equals("1")) {
					// image
					holder.agent_name.setVisibility(View.VISIBLE);
					// Status "1" shows the downloaded file: a fixed pdf icon when "message" ends
					// with ".pdf" (a case-sensitive check), and otherwise a thumbnail decoded as
					// in the user branch.
					holder.agent_name.setText(mListData.get(position).get(
							"agent_name"));
					holder.agent_thumbnail.setVisibility(View.VISIBLE);
					holder.agent_img_status.setVisibility(View.VISIBLE);
					holder.agent_img_time.setVisibility(View.VISIBLE);
					holder.agent_img_time.setText(mListData.get(position).get(
							"time"));
					if (mListData.get(position).get("message").endsWith(".pdf")) {
						holder.agent_thumbnail.setImageDrawable(mContext
								.getResources().getDrawable(R.drawable.pdf));
					} else {
						if (img.containsKey(mListData.get(position).get(
								"message"))) {
							holder.agent_thumbnail.setImageBitmap(img
									.get(mListData.get(position).get("message")));
						} else {
							File imgFile = new File(mListData.get(position)
									.get("message"));
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// The same size-based sampling as for user images applies: 0 below 512
							// KB, 4 up to 1023 KB, 16 up to 2047 KB and 32 beyond, so a 600 KB
							// file is read at a quarter of its width and height.
							long fileKB = imgFile.length() / 1024;
							if(fileKB < 512){
								opts.inSampleSize = 0 ;
							}else if(fileKB >=  512 && fileKB < 1024){
								opts.inSampleSize = 4 ;
							}else if(fileKB >= 1024 && fileKB < 2048){
								opts.inSampleSize = 16 ;
							}else{
								opts.inSampleSize = 32 ;
							}
							Bitmap myBitmap = BitmapFactory.decodeFile(
									imgFile.getAbsolutePath(),opts);
							int orientation;
							try {
								orientation = new ExifInterface(mListData.get(
										position).get("message"))
										.getAttributeInt(
												ExifInterface.TAG_ORIENTATION,
												ExifInterface.ORIENTATION_NORMAL);

								myBitmap = DetectRoatation(myBitmap,
										orientation);
							} catch (IOException e) {
								e.printStackTrace();
							}

							// The bitmap is set, cached under the file path, and then set again
							// from the cache, so the view shows the same object either way.
							holder.agent_thumbnail.setImageBitmap(myBitmap);
							img.put(mListData.get(position).get("message"),
									myBitmap);
							holder.agent_thumbnail.setImageBitmap(img
									.get(mListData.get(position).get("message")));
						}
					}
					// Opens the file with ACTION_VIEW, taking the MIME type from its extension
					// through getMimeType, so a pdf or an image goes to a matching app.
					holder.agent_thumbnail
							.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
									}
									if (event.getAction() == MotionEvent.ACTION_CANCEL)
										;
									if (event.getAction() == MotionEvent.ACTION_UP) {
										File file = new File(mListData.get(
												position).get("message"));
										Intent intent = new Intent(
												android.content.Intent.ACTION_VIEW);
										intent.setDataAndType(
												Uri.fromFile(file),
												getMimeType(file
														.getAbsolutePath()));
										// FLAG_ACTIVITY_NO_HISTORY keeps the viewer activity out
										// of the back stack once the user leaves it.
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										try {
											mContext.startActivity(intent);
										} catch (android.content.ActivityNotFoundException e) {
											Toast.makeText(
													mContext,
													mContext.getResources().getString(R.string.no_pdf_service),
													Toast.LENGTH_SHORT).show();
										}

									}
									return true;
								}
							});

				} else if (mListData.get(position).get("status").equals("2")) {
					// download cancel
					holder.agent_check_download_bg.setVisibility(View.VISIBLE);
					// The cancelled state keeps the download box and file name but hides the
					// buttons and shows the cancel notice.
					holder.agent_check_download_button_bg
							.setVisibility(View.GONE);
					holder.agent_cancel_download_notice
							.setVisibility(View.VISIBLE);
					holder.agent_send_file_name.setVisibility(View.VISIBLE);
					holder.agent_send_file_name.setText(mListData.get(position)
							.get("file_name"));
				} else {
					// image download progressbar
					holder.agent_check_download_bg.setVisibility(View.VISIBLE);
					// While downloading, the buttons and cancel notice are hidden and the file
					// name stays; "progress" must hold an integer string, for example "70", parsed
					// into the agent progress bar.
					holder.agent_check_download_button_bg
							.setVisibility(View.GONE);
					holder.agent_cancel_download_notice.setVisibility(View.GONE);
					holder.agent_send_file_name.setVisibility(View.VISIBLE);
					holder.agent_send_file_name.setText(mListData.get(position)
							.get("file_name"));
					holder.agent_check_download_progress_bg
							.setVisibility(View.VISIBLE);
					holder.agent_pb.setProgress(Integer.valueOf(mListData
							.get(position).get("progress")));
				}
			}
		} else {
			// System message
			holder.user_layout.setVisibility(View.GONE);
			// System rows of type "0" show "message" in sys_message; any other type draws only the
			// sys_line divider.
			holder.agent_layout.setVisibility(View.GONE);
			if (mListData.get(position).get("type").equals("0")) {
				holder.sys_message.setVisibility(View.VISIBLE);
				holder.sys_message.setText(mListData.get(position).get(
						"message"));
			} else {
				holder.sys_line.setVisibility(View.VISIBLE);
			}
		}
		// Because the view was inflated with a null parent it has no list layout params, so full
		// width and content height are set on every call.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		LogTool.FunctionReturn(className, "getView");
		return convertView;
	}

	/**
	 * Takes the text after the last dot of the path as the extension and asks MimeTypeMap for its
	 * type, so "/sdcard/doc.v2.pdf" gives "pdf" and then "application/pdf". With no dot the whole
	 * path is taken, and an unknown extension yields null.
	 */
	private String getMimeType(String url) {
		LogTool.FunctionInAndOut(className, "getMimeType", InAndOut.In);
		String type = null;
		String[] arry = url.split("\\.");
		String extension = arry[arry.length - 1];
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		LogTool.FunctionReturn(className, "getMimeType");
		return type;
	}

	/**
	 * Caches the child views of one inflated live_chat_item so getView can reach them without
	 * repeated lookups; the user and agent sides each have their own message, time, thumbnail,
	 * status icon and progress bar.
	 */
	static class ViewHolder {
		ImageView agent_thumbnail;
		ProgressBar agent_pb;
		ImageView agent_img_status;
		TextView agent_img_time;
		TextView agent_message;
		TextView agent_name;
		TextView agent_message_time;
		TextView user_message;
		ImageView thumbnail;
		ProgressBar pb;
		ImageView user_img_status;
		TextView user_img_time;
		TextView user_message_time;
		ImageView user_message_status;
		ImageView zenny_pic;
		ImageView onlinechat_pic;
		TextView sys_message;
		RelativeLayout agent_layout;
		RelativeLayout user_layout;
		RelativeLayout user_check_upload_bg;
		Button user_check_upload_yes;
		Button user_check_upload_no;
		RelativeLayout agent_check_download_bg;
		Button agent_check_download_yes;
		Button agent_check_download_no;
		RelativeLayout check_download_progress_bg;
		RelativeLayout agent_check_download_progress_bg;
		RelativeLayout agent_check_download_button_bg;
		TextView agent_cancel_download_notice;
		TextView agent_send_file_name;
		TextView agent_send_file_notice;
		RelativeLayout sys_line;
	}

	/**
	 * Drops every cached bitmap reference; rows shown afterwards decode their image files again.
	 */
	protected void clearCache() {
		LogTool.FunctionInAndOut(className, "clearCache", InAndOut.In);
		LogTool.FunctionInAndOut(className, "clearCache", InAndOut.Out);
		img.clear();
	}

	// patterns for links, e-mail addresses and phone numbers
	private Pattern URL_PATTERN = Pattern.compile(
			"((https?:\\/\\/)?([a-zA-Z0-9]{2,6})\\.([-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))",
			Pattern.DOTALL);
	private Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	/**
	 * Any run of 5 to 20 digits, plus, minus and parenthesis characters counts as a phone number,
	 * so "(02)2345-6789" (13 characters) matches; a longer run is split, and 30 digits give one
	 * match of 20 and one of 10.
	 */
	private Pattern PHONE_ADDRESS_PATTERN = Pattern
			.compile("[0-9\\+\\-\\(\\)]{5,20}");

	/**
	 * Scans the plain message with the email, URL and phone patterns in that order and adds a
	 * ClickableSpan over each match on ss. Each pattern runs over the whole text, so a stretch
	 * matched by more than one pattern carries more than one span. Returns the same ss it was
	 * given.
	 */
	private SpannableString filter2(String s, SpannableString ss) {
		LogTool.FunctionInAndOut(className, "filter2", InAndOut.In);
		HashMap<String, String> replace = new HashMap<String, String>();
		Matcher mail_matcher = EMAIL_ADDRESS_PATTERN.matcher(s);
		while (mail_matcher.find()) {
			replace.put(
					s.substring(mail_matcher.start(), mail_matcher.end()),
					s.substring(mail_matcher.start(), mail_matcher.end()));

			// On tap the span reads its own current start and end from the TextView's text, so the
			// address passed on is exactly what the span covers rather than a value captured when
			// it was made.
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View textView) {

					TextView tv = (TextView) textView;

					Spanned s = (Spanned) tv.getText();

					int start = s.getSpanStart(this);

					int end = s.getSpanEnd(this);

					String email_addr = s.toString();

					email_addr = email_addr.substring(start, end);
					if (mFileListener != null)
						mFileListener.CAViewEmail(email_addr);
				}
			};
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
			// edge.
			ss.setSpan(clickableSpan, mail_matcher.start(), mail_matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		Matcher URL_match = URL_PATTERN.matcher(s);
		HashMap<String, String> replace1 = new HashMap<String, String>();

		while (URL_match.find()) {
			replace1.put(
					s.substring(URL_match.start(), URL_match.end()),
					s.substring(URL_match.start(), URL_match.end()));

			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View textView) {

					TextView tv = (TextView) textView;

					Spanned s = (Spanned) tv.getText();

					int start = s.getSpanStart(this);

					int end = s.getSpanEnd(this);

					String url = s.toString();

					url = url.substring(start, end);
					if (mFileListener != null)
						mFileListener.CAViewWeb(url);
				}
			};
			ss.setSpan(clickableSpan, URL_match.start(), URL_match.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		// Phone spans call CAViewDial with the matched text as it stands, including any
		// parentheses or dashes.
		Matcher phone_matcher = PHONE_ADDRESS_PATTERN.matcher(s);
		HashMap<String, String> replace2 = new HashMap<String, String>();
		while (phone_matcher.find()) {
			replace2.put(
					s.substring(phone_matcher.start(), phone_matcher.end()),
					s.substring(phone_matcher.start(), phone_matcher.end()));

			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View textView) {

					TextView tv = (TextView) textView;

					Spanned s = (Spanned) tv.getText();

					int start = s.getSpanStart(this);

					int end = s.getSpanEnd(this);

					String phone = s.toString();
					phone = phone.substring(start, end);
					if (mFileListener != null)
						mFileListener.CAViewDial(phone);
				}
			};
			ss.setSpan(clickableSpan, phone_matcher.start(), phone_matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		LogTool.FunctionReturn(className, "filter2");
		return ss;
	}

	/**
	 * Parses "function" as a JSON array of objects, each with a "function_num" that indexes map,
	 * and attaches that ServiceEventItem's intentEvent object as a span over the first occurrence
	 * of its title in s; for example "[{\"function_num\":1}]" uses map.get(1). A JSONException
	 * stops the loop, and spans already set stay.
	 */
	private SpannableString startOtherServicefilter(String s,
			SpannableString ss, ArrayList<ServiceEventItem> map, String function) {
		LogTool.FunctionInAndOut(className, "startOtherServicefilter",
				InAndOut.In);
		try {

			JSONArray jsonArray = new JSONArray(function);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonEle = jsonArray.getJSONObject(i);
				// getInt throws JSONException when an entry lacks "function_num", which ends the
				// loop at that entry.
				int key = jsonEle.getInt("function_num");

				ServiceEventItem item = map.get(key);

				// indexOf is called twice with the same title, so start and end refer to the same
				// first occurrence.
				ss.setSpan(item.intentEvent, s.indexOf(item.title),
						s.indexOf(item.title) + item.title.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "startOtherServicefilter", e);
		}
		LogTool.FunctionReturn(className, "startOtherServicefilter");
		return ss;
	}

	/**
	 * Makes the two survey answers in the message clickable. The strings txt_zenny_ans3 and
	 * txt_zenny_ans4 are searched starting at the length of txt_zenny_ans2, so a match inside that
	 * leading stretch of the message is skipped. Tapping either records answer 1 or 2 for the
	 * row's "voteId".
	 */
	private SpannableString filterSurveyString(final int index, String s,
			SpannableString ss) {
		LogTool.FunctionInAndOut(className, "startOtherServicefilter",
				InAndOut.In);

		String str = mContext.getResources().getString(R.string.txt_zenny_ans2);
		String str1 = mContext.getResources().getString(R.string.txt_zenny_ans3);
		String str2 = mContext.getResources().getString(R.string.txt_zenny_ans4);

		// Each click first rewrites the row to type 5 and redraws it, so the answers stop being
		// links, then sends the vote through zcf, which only the four-argument constructor sets.
		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				setZennySurveyBtnDisable(index);
				zcf.sendZennySurvey(1, mListData.get(index).get("voteId"));
			}
		};

		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				setZennySurveyBtnDisable(index);
				zcf.sendZennySurvey(2, mListData.get(index).get("voteId"));
			}
		};

		// The span covers the first occurrence of str1 at or after offset str.length(); for
		// example, a 10-character str1 found at 40 gets a span from 40 to 50.
		ss.setSpan(clickableSpan1, s.indexOf(str1, str.length()),
				s.indexOf(str1, str.length()) + str1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(clickableSpan2, s.indexOf(str2, str.length()),
				s.indexOf(str2, str.length()) + str2.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		LogTool.FunctionReturn(className, "startOtherServicefilter");
		return ss;
	}

	/**
	 * Marks row index as type "5" in place. Since the map is the same object held in mListData,
	 * the set call only stores it again, and notifyDataSetChanged makes the list call getView, so
	 * the row takes the type 5 branch and loses its survey spans.
	 */
	private void setZennySurveyBtnDisable(int index) {
		LogTool.FunctionInAndOut(className, "setZennySurveyBtnDisable",
				InAndOut.In);
		HashMap<String, String> _params = mListData.get(index);
		_params.remove("type");
		_params.put("type", "5");
		mListData.set(index, _params);
		notifyDataSetChanged();
		LogTool.FunctionInAndOut(className, "setZennySurveyBtnDisable",
				InAndOut.Out);
	}
}
