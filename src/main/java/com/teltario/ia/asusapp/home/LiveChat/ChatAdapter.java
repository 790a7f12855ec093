/*
 * Binds each map in a shared list to one recycled chat row, choosing views by its "identity" ("0"
 * user views, "1" agent views, any other value system views), then by "type" and "status". Text
 * rows get clickable spans from three regular expressions, and those taps, like the upload and
 * download buttons, go to OnCASendFileRequestedListener. Agent type "5" rows may carry a JSON
 * "function" list that spans service events, and type "4" rows get two survey spans that vote
 * through the chat fragment, then rewrite their own map to type "5". Image files are decoded
 * downsampled, rotated by their EXIF tag and cached by path until clearCache.
 */
package com.teltario.ia.asusapp.home.LiveChat;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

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
 * Silences warnings for the deprecated platform calls used below, such as Html.fromHtml(String)
 * and Resources.getDrawable(int).
 */
@SuppressWarnings("deprecation")
public class ChatAdapter extends BaseAdapter {
    /**
     * Tag passed to every LogTool trace call in this class.
     */
    private final String className = ChatAdapter.class.getSimpleName();

    /**
     * Receives each user action the rows raise: confirming or declining an upload, accepting or
     * declining a download, and taps on phone, email and web spans.
     */
    protected OnCASendFileRequestedListener mFileListener = null;

    // 要送到adapter的data
    private ArrayList<HashMap<String, String>> mListData;

    // 畫面需要的圖片
    private HashMap<String, Bitmap> img;

    /**
     * Used to inflate rows, read strings and drawables, and start the external viewer activities.
     */
    private Context mContext;

    // 回呼接口
    public interface OnCASendFileRequestedListener {
        /**
         * Called with the row's "tag" value when the upload confirm button is clicked.
         */
        void CASendFile(String tag);

        /**
         * Also receives the row's "tag" value, from the decline-upload button.
         */
        void CARejctFile(String fileName);

        /**
         * Gets the exact text that PHONE_ADDRESS_PATTERN matched, with no normalising.
         */
        void CAViewDial(String phone);

        /**
         * Gets the exact text that EMAIL_ADDRESS_PATTERN matched.
         */
        void CAViewEmail(String mail);

        void CAViewWeb(String website);

        /**
         * Called on touch-up of the accept button with the row's "file_id" and "file_name".
         */
        void CADownloadFile(String fileID, String fileName);

        /**
         * Called on touch-up of the decline button with the row's "file_id" only.
         */
        void CARejectDownloadFile(String fileID);
    }

    private Pattern URL_PATTERN = Pattern.compile("((https?:\\/\\/)?([a-zA-Z0-9]{2,6}\\.)([-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))",
            Pattern.DOTALL);
    private Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
            		"\\@" +
            		"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            		"(" +
            		"\\." +
            		"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            		")+"
            );
    /**
     * Any run of 5 to 20 digits, plus, minus or parenthesis characters, so "(02)1234-5678" and a
     * bare "12345" both match; filter2 applies it on its own, so a digit run inside a matched link
     * also gets a dial span.
     */
    private Pattern PHONE_ADDRESS_PATTERN = Pattern.compile("[0-9\\+\\-\\(\\)]{5,20}");
    /**
     * Receives survey votes from type "4" rows; only the first constructor sets it.
     */
    private ZennyChatFrag zcf;

    //service
    private ArrayList<ZennyChatFrag.ServiceEventItem> linstenerMap;


    // 建構子
    public ChatAdapter(Context context, ZennyChatFrag _zcf, ArrayList<HashMap<String, String>> listData,ArrayList<ZennyChatFrag.ServiceEventItem> linstenerMap) {
        // Constructor for the fragment: wires survey votes to zcf and type "5" function spans to
        // linstenerMap.
        LogTool.FunctionInAndOut(className, "ChatAdapter", LogTool.InAndOut.In);

        mContext = context;

        zcf = _zcf;

        // Held by reference, not copied, so entries the caller adds appear once it calls
        // notifyDataSetChanged, and setZennySurveyBtnDisable edits the caller's maps.
        mListData = listData;

        // Each adapter starts with an empty thumbnail cache mapping a file path to its decoded and
        // rotated bitmap.
        img = new HashMap<String, Bitmap>();

        // Indexed by the "function_num" values found in a row's "function" JSON.
        this.linstenerMap = linstenerMap;

        LogTool.FunctionInAndOut(className, "ChatAdapter", LogTool.InAndOut.Out);
    }

    // 建構子
    public ChatAdapter(Context context, ArrayList<HashMap<String, String>> listData, LiveChatActivity LCA) {
        // Constructor for the activity: zcf and linstenerMap stay null here, while the survey and
        // service-span paths read them.
        LogTool.FunctionInAndOut(className, "ChatAdapter", LogTool.InAndOut.In);

        mContext = context;

        mListData = listData;

        img = new HashMap<String, Bitmap>();

        // The activity itself becomes the listener, so LiveChatActivity has to implement
        // OnCASendFileRequestedListener for this to compile.
        mFileListener = LCA;

        LogTool.FunctionInAndOut(className, "ChatAdapter", LogTool.InAndOut.Out);
    }

    /**
     * One row per map, read live from the shared list on each call.
     */
    @Override
    public int getCount() {
        LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);

        LogTool.FunctionReturn(className, "getCount");

        return mListData.size();
    }

    /**
     * getView reads mListData directly, so nothing in this class relies on the value returned
     * here.
     */
    @Override
    public Object getItem(int position) {
        LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);

        LogTool.FunctionReturn(className, "getCount");

        return null;
    }

    /**
     * Every row reports id 0; BaseAdapter's default of no stable ids stays in place.
     */
    @Override
    public long getItemId(int position) {
        LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);

        LogTool.FunctionReturn(className, "getItemId");

        return 0;
    }

    /**
     * Builds or reuses a row, hides every optional view, then shows only the views for this
     * entry's identity, type and status, reading each value from the map at bind time.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);

        final ViewHolder holder;
        // Inflates and looks up the child views only for a new row; recycled rows take their
        // cached holder from the view tag.
        if (convertView == null) {
            // Inflated without a parent, so the row gets no layout params from the list; they are
            // set just before returning.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.live_chat_item, null);
            holder = new ViewHolder();

            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);

            holder.agent_name = (TextView) convertView.findViewById(R.id.agent_name);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.user_image);
            // Scales 404 by 279 density-independent units to pixels through dpi/160; a dpi value
            // of 480 gives a factor of 3, so 1212 by 837 pixels.
            holder.thumbnail.setMaxWidth((int) (MyGlobalVars.dpi / 160D * 404D));
            holder.thumbnail.setMaxHeight((int) (MyGlobalVars.dpi / 160D * 279D));

            holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);

            holder.user_img_status = (ImageView) convertView.findViewById(R.id.user_img_status);

            holder.agent_thumbnail = (ImageView) convertView.findViewById(R.id.agent_image);
            holder.agent_thumbnail.setMaxWidth((int) (MyGlobalVars.dpi / 160D * 404D));
            holder.agent_thumbnail.setMaxHeight((int) (MyGlobalVars.dpi / 160D * 279D));

            holder.agent_pb = (ProgressBar) convertView.findViewById(R.id.agent_progressBar);

            holder.agent_img_status = (ImageView) convertView.findViewById(R.id.agent_img_status);

            holder.agent_message_time = (TextView) convertView.findViewById(R.id.agent_message_time);

            holder.agent_message = (TextView) convertView.findViewById(R.id.agent_message);
            // The same scaling gives a 580-unit text width, 1740 pixels at a dpi value of 480.
            holder.agent_message.setMaxWidth((int) (MyGlobalVars.dpi / 160D * 580D));

            holder.user_message = (TextView) convertView.findViewById(R.id.user_message);
            // Message text becomes selectable only from API 21 up; older versions keep it
            // non-selectable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.user_message.setTextIsSelectable(true);
                holder.agent_message.setTextIsSelectable(true);
            }
            holder.user_message.setMaxWidth((int) (MyGlobalVars.dpi / 160D * 580D));
            holder.user_message_time = (TextView) convertView.findViewById(R.id.user_message_time);
            holder.user_message_status = (ImageView) convertView.findViewById(R.id.user_message_status);

            holder.sys_message = (TextView) convertView.findViewById(R.id.sys_message);

            holder.user_check_upload_bg = (RelativeLayout) convertView.findViewById(R.id.user_check_upload_bg);
            holder.user_check_upload_yes = (Button) convertView.findViewById(R.id.user_check_upload);
            holder.user_check_upload_no = (Button) convertView.findViewById(R.id.user_decline_upload);

            holder.agent_cancel_download_notice = (TextView) convertView.findViewById(R.id.agent_cancel_download_notice);
            holder.agent_check_download_yes = (Button) convertView.findViewById(R.id.agent_check_download);
            holder.agent_check_download_no = (Button) convertView.findViewById(R.id.agent_decline_download);
            holder.agent_send_file_name = (TextView) convertView.findViewById(R.id.agent_send_file_name);
            holder.agent_send_file_name.setMaxWidth((int) (MyGlobalVars.dpi / 160D * 580D));
            holder.agent_send_file_notice = (TextView) convertView.findViewById(R.id.agent_send_file_notice);
            holder.agent_check_download_bg = (RelativeLayout) convertView.findViewById(R.id.agent_check_download_bg);
            holder.agent_check_download_progress_bg = (RelativeLayout) convertView.findViewById(R.id.agent_check_download_progress_bg);
            holder.agent_check_download_button_bg = (RelativeLayout) convertView.findViewById(R.id.agent_check_download_button_bg);

            holder.user_img_time = (TextView) convertView.findViewById(R.id.user_img_time);
            holder.agent_img_time = (TextView) convertView.findViewById(R.id.agent_img_time);

            holder.sys_line = (RelativeLayout) convertView.findViewById(R.id.sys_line);

            // Stores the holder so later calls with this recycled view skip every findViewById
            // lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may have shown any kind of message, so every optional view is hidden
        // first and each branch below turns on only its own views.
        holder.user_name.setVisibility(View.GONE);

        holder.agent_name.setVisibility(View.GONE);

        holder.user_check_upload_bg.setVisibility(View.GONE);

        holder.thumbnail.setVisibility(View.GONE);
        holder.pb.setVisibility(View.GONE);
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

        holder.sys_line.setVisibility(View.GONE);

        // Removes touch handlers left from the row's previous position, which would otherwise open
        // or accept files of another entry.
        holder.thumbnail.setOnTouchListener(null);
        holder.agent_cancel_download_notice.setVisibility(View.GONE);
        holder.user_check_upload_yes.setOnTouchListener(null);
        holder.user_check_upload_no.setOnTouchListener(null);
        holder.agent_check_download_yes.setOnTouchListener(null);
        holder.agent_check_download_no.setOnTouchListener(null);

        // Every map must hold "identity" and "type"; a missing key makes equals throw
        // NullPointerException here.
        if (mListData.get(position).get("identity").equals("0")) {
            // User type "0" is plain text; every other user type is handled as an outgoing file
            // with a thumbnail.
            if (mListData.get(position).get("type").equals("0")) {
                holder.user_message.setVisibility(View.VISIBLE);
                //加instent filter判斷文字
                SpannableString ss = new SpannableString(mListData.get(position).get("message"));
                // The raw string is matched and the SpannableString with the same text receives
                // the spans, so match offsets line up one to one.
                holder.user_message.setText(filter2(mListData.get(position).get("message"), ss), TextView.BufferType.SPANNABLE);
                // Without LinkMovementMethod the TextView does not route taps to the
                // ClickableSpans.
                holder.user_message.setMovementMethod(LinkMovementMethod.getInstance());

                holder.user_message_time.setVisibility(View.VISIBLE);
                holder.user_message_status.setVisibility(View.VISIBLE);
                holder.user_message_time.setText(mListData.get(position).get("time"));

                // Text status is optional: "0" shows the arrow icon and any other value the check
                // icon.
                if (mListData.get(position).containsKey("status")) {
                    if (mListData.get(position).get("status").equals("0"))
                        holder.user_message_status.setImageResource(R.drawable.livechat_arrow);
                    else
                        holder.user_message_status.setImageResource(R.drawable.livechat_check);
                }
            } else {

                // Upload status "0" asks for confirmation, "1" shows the check icon and time, "2"
                // shows the x icon, and any other value shows the progress bar.
                if (mListData.get(position).get("status").equals("0")) {
                    holder.user_check_upload_bg.setVisibility(View.VISIBLE);

                    // Click listeners read the map when clicked, so they use the "tag" the entry
                    // holds at that moment; a later bind replaces them.
                    holder.user_check_upload_yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFileListener.CASendFile(mListData.get(position).get("tag"));
                        }
                    });
                    holder.user_check_upload_no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFileListener.CARejctFile(mListData.get(position).get("tag"));
                        }
                    });
                } else if (mListData.get(position).get("status").equals("1")) {
                    holder.user_check_upload_bg.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.GONE);
                    holder.user_img_status.setVisibility(View.VISIBLE);
                    holder.user_img_status.setImageResource(R.drawable.livechat_check);
                    holder.user_img_time.setVisibility(View.VISIBLE);
                    holder.user_img_time.setText(mListData.get(position).get("time"));

                } else if (mListData.get(position).get("status").equals("2")) {
                    holder.user_check_upload_bg.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.GONE);
                    holder.user_img_status.setVisibility(View.VISIBLE);
                    holder.user_img_status.setImageResource(R.drawable.livechat_x);
                } else {
                    holder.user_check_upload_bg.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    // In this state "progress" must be present and parse as an int, otherwise
                    // Integer.valueOf throws NumberFormatException.
                    holder.pb.setProgress(Integer.valueOf(mListData.get(position).get("progress")));
                    holder.user_img_status.setVisibility(View.VISIBLE);
                    holder.user_img_status.setImageResource(R.drawable.livechat_arrow);
                }
                // For file rows "message" holds the local file path, used as cache key, decode
                // source and viewer target.
                holder.thumbnail.setVisibility(View.VISIBLE);
                // Reusing the cached bitmap avoids decoding and rotating the file again each time
                // the row scrolls back into view.
                if (img.containsKey(mListData.get(position).get("message"))) {
                    holder.thumbnail.setImageBitmap(img.get(mListData.get(position).get("message")));
                } else {
                    final File imgFile = new File(mListData.get(position).get("message"));
                    final BitmapFactory.Options opts = new BitmapFactory.Options();

					// Sample size is picked from the file size in KB: under 512 gives 0
					// (BitmapFactory treats values below 1 as 1, so full size), 512 to 1023 gives
					// 4, 1024 to 2047 gives 16, and 2048 or more gives 32; a 3,000,000-byte file
					// is 2929 KB, so each side is cut to 1/32.
					final long fileKB = (imgFile.length() / 1024);
					if (fileKB < 512) {
						opts.inSampleSize = 0;
					} else if (fileKB >= 512 && fileKB < 1024) {
						opts.inSampleSize = 4;
					} else if (fileKB >= 1024 && fileKB < 2048) {
						opts.inSampleSize = 16;
					} else {
						opts.inSampleSize = 32;
					}

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);

                    // Orientation comes from a separate EXIF read; if it throws IOException the
                    // unrotated bitmap is shown and cached.
                    try {
                        ExifInterface exif = new ExifInterface(mListData.get(position).get("message"));
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        myBitmap = DetectRoatation(myBitmap, orientation);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    holder.thumbnail.setImageBitmap(myBitmap);

                    // The rotated bitmap is cached, so later binds skip both decoding and
                    // rotation; entries stay until clearCache.
                    img.put(mListData.get(position).get("message"), myBitmap);
                }
                holder.thumbnail.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        }
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                File file = new File(mListData.get(position).get("message"));
                                intent.setDataAndType(Uri.fromFile(file), "image/*");
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                        // Returning true for every action consumes the gesture, which is what lets
                        // this view receive the later ACTION_UP after ACTION_DOWN.
                        return true;
                    }
                });
            }
        } else if (mListData.get(position).get("identity").equals("1")) {
            // Agent type "0" is plain text with the agent's name and the same link, phone and
            // email spans as user text.
            if (mListData.get(position).get("type").equals("0")) {
                holder.agent_name.setVisibility(View.VISIBLE);
                holder.agent_name.setText(mListData.get(position).get("agent_name"));

                holder.agent_message.setVisibility(View.VISIBLE);
                //加instent filter判斷文字
                SpannableString ss = new SpannableString(mListData.get(position).get("message"));
                holder.agent_message.setText(filter2(mListData.get(position).get("message"), ss), TextView.BufferType.SPANNABLE);
                holder.agent_message.setMovementMethod(LinkMovementMethod.getInstance());

                holder.agent_message_time.setVisibility(View.VISIBLE);
                holder.agent_message_time.setText(mListData.get(position).get("time"));
            } else if (mListData.get(position).get("type").equals("5")) {
                // Agent type "5" is a service message, spanned from linstenerMap only when the map
                // holds a "function" JSON string.
                holder.agent_name.setVisibility(View.VISIBLE);
                holder.agent_name.setText(mListData.get(position).get("agent_name"));

                holder.agent_message.setVisibility(View.VISIBLE);

                if (mListData.get(position).containsKey("function")) {
                    SpannableString ss = new SpannableString(mListData.get(position).get("message"));
                    holder.agent_message.setText(startOtherServicefilter(mListData.get(position).get("message"), ss,
                            linstenerMap, mListData.get(position).get("function")), TextView.BufferType.SPANNABLE);
                } else {
                    holder.agent_message.setText(mListData.get(position).get("message"));
                }

                // "isSingleLine" equal to "1" picks the single-line bubble; any other value or no
                // key picks the multi-line bubble.
                if (mListData.get(position).get("isSingleLine") != null) {
                    if (mListData.get(position).get("isSingleLine").equals("1")) {
                        holder.agent_message.setBackgroundResource(R.drawable.grey_dialog_single);
                    } else {
                        holder.agent_message.setBackgroundResource(R.drawable.grey_dialog_multi);
                    }
                } else {
                    holder.agent_message.setBackgroundResource(R.drawable.grey_dialog_multi);
                }

                // Needed so the service spans, when present, receive taps.
                holder.agent_message.setMovementMethod(LinkMovementMethod.getInstance());

                holder.agent_message_time.setVisibility(View.VISIBLE);
                holder.agent_message_time.setText(mListData.get(position).get("time"));
            } else if (mListData.get(position).get("type").equals("4")) {
                // Agent type "4" is a survey answer whose two option texts become vote spans.
                holder.agent_name.setVisibility(View.VISIBLE);
                holder.agent_name.setText(mListData.get(position).get("agent_name"));

                holder.agent_message.setVisibility(View.VISIBLE);

                /* survey calculate result zenny responce*/
                SpannableString ss = new SpannableString(mListData.get(position).get("message"));
                // The row's position is passed so the vote handlers can find and rewrite this same
                // entry later.
                holder.agent_message.setText(filterSurveyString(position, mListData.get(position).get("message"), ss), TextView.BufferType.SPANNABLE);

                if (mListData.get(position).get("isSingleLine") != null) {
                    if (mListData.get(position).get("isSingleLine").equals("1")) {
                        holder.agent_message.setBackgroundResource(R.drawable.grey_dialog_single);
                    } else {
                        holder.agent_message.setBackgroundResource(R.drawable.grey_dialog_multi);
                    }
                } else {
                    holder.agent_message.setBackgroundResource(R.drawable.grey_dialog_multi);
                }

                holder.agent_message.setMovementMethod(LinkMovementMethod.getInstance());

                holder.agent_message_time.setVisibility(View.VISIBLE);
                holder.agent_message_time.setText(mListData.get(position).get("time"));
            } else if (mListData.get(position).get("type").equals("6")) {
                // Agent type "6" is HTML; tags are rendered by Html.fromHtml and any links it
                // produces become tappable through the movement method set below.
                holder.agent_name.setVisibility(View.VISIBLE);
                holder.agent_name.setText(mListData.get(position).get("agent_name"));

                holder.agent_message.setVisibility(View.VISIBLE);

                /* HTML formatted message */
                Spanned msg = Html.fromHtml(mListData.get(position).get("message"));
                holder.agent_message.setText(msg);

                if (mListData.get(position).get("isSingleLine") != null) {
                    if (mListData.get(position).get("isSingleLine").equals("1")) {
                        holder.agent_message.setBackgroundResource(R.drawable.grey_dialog_single);
                    } else {
                        holder.agent_message.setBackgroundResource(R.drawable.grey_dialog_multi);
                    }
                } else {
                    holder.agent_message.setBackgroundResource(R.drawable.grey_dialog_multi);
                }

                holder.agent_message.setMovementMethod(LinkMovementMethod.getInstance());

                holder.agent_message_time.setVisibility(View.VISIBLE);
                holder.agent_message_time.setText(mListData.get(position).get("time"));
            } else {
                // Any other agent type is an incoming file whose "status" picks offer ("0"),
                // received ("1"), cancelled ("2") or any other value for in progress.
                holder.agent_name.setVisibility(View.VISIBLE);
                holder.agent_name.setText(mListData.get(position).get("agent_name"));

                if (mListData.get(position).get("status").equals("0")) {
                    holder.agent_send_file_notice.setVisibility(View.VISIBLE);
                    holder.agent_check_download_button_bg.setVisibility(View.VISIBLE);
                    holder.agent_send_file_name.setVisibility(View.VISIBLE);
                    holder.agent_send_file_name.setText(mListData.get(position).get("file_name"));
                    holder.agent_check_download_bg.setVisibility(View.VISIBLE);

                    // Touch handlers that return true replace the button's own click handling; the
                    // callback fires on each ACTION_UP delivered to the button.
                    holder.agent_check_download_yes.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            }
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                mFileListener.CADownloadFile(mListData.get(position).get("file_id"), mListData.get(position).get("file_name"));
                            }
                            return true;
                        }
                    });
                    holder.agent_check_download_no.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            }
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                mFileListener.CARejectDownloadFile(mListData.get(position).get("file_id"));
                            }
                            return true;
                        }
                    });
                } else if (mListData.get(position).get("status").equals("1")) {
                    holder.agent_name.setVisibility(View.VISIBLE);
                    holder.agent_name.setText(mListData.get(position).get("agent_name"));

                    holder.agent_thumbnail.setVisibility(View.VISIBLE);
                    holder.agent_img_status.setVisibility(View.VISIBLE);

                    holder.agent_img_time.setVisibility(View.VISIBLE);
                    holder.agent_img_time.setText(mListData.get(position).get("time"));

                    // Names ending in ".pdf" (case-sensitive) show a fixed PDF icon instead of
                    // being decoded as an image.
                    if (mListData.get(position).get("message").endsWith(".pdf")) {
                        holder.agent_thumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pdf));
                    } else if (img.containsKey(mListData.get(position).get("message"))) {

                        holder.agent_thumbnail.setImageBitmap(img.get(mListData.get(position).get("message")));

                    } else {

                        // Same size-based downsampling, EXIF rotation and caching as the user
                        // thumbnail above.
                        final File imgFile = new File(mListData.get(position).get("message"));
                        final BitmapFactory.Options opts = new BitmapFactory.Options();

						final long fileKB = (imgFile.length() / 1024);
						if (fileKB < 512) {
							opts.inSampleSize = 0;
						} else if (fileKB >= 512 && fileKB < 1024) {
							opts.inSampleSize = 4;
						} else if (fileKB >= 1024 && fileKB < 2048) {
							opts.inSampleSize = 16;
						} else {
							opts.inSampleSize = 32;
						}

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);

                        try {
                            ExifInterface exif = new ExifInterface(mListData.get(position).get("message"));
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            myBitmap = DetectRoatation(myBitmap, orientation);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        holder.agent_thumbnail.setImageBitmap(myBitmap);

                        img.put(mListData.get(position).get("message"), myBitmap);

                        holder.agent_thumbnail.setImageBitmap(img.get(mListData.get(position).get("message")));

                    }
                    // Opens the file with the MIME type guessed from its extension;
                    // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the
                    // user leaves it.
                    holder.agent_thumbnail.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            }
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                File file = new File(mListData.get(position).get("message"));
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.fromFile(file),
                                            getMimeType(file.getAbsolutePath()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    });
                } else if (mListData.get(position).get("status").equals("2")) {
                    // Cancelled download: the accept and decline buttons stay hidden and the
                    // cancel notice shows beside the file name.
                    holder.agent_check_download_bg.setVisibility(View.VISIBLE);
                    holder.agent_check_download_button_bg.setVisibility(View.GONE);
                    holder.agent_cancel_download_notice.setVisibility(View.VISIBLE);
                    holder.agent_send_file_name.setVisibility(View.VISIBLE);
                    holder.agent_send_file_name.setText(mListData.get(position).get("file_name"));
                } else {
                    // Download in progress: "progress" must parse as an int, and agent_pb shows
                    // inside the progress area made visible here.
                    holder.agent_check_download_bg.setVisibility(View.VISIBLE);
                    holder.agent_check_download_button_bg.setVisibility(View.GONE);
                    holder.agent_cancel_download_notice.setVisibility(View.GONE);
                    holder.agent_send_file_name.setVisibility(View.VISIBLE);
                    holder.agent_send_file_name.setText(mListData.get(position).get("file_name"));
                    holder.agent_check_download_progress_bg.setVisibility(View.VISIBLE);
                    holder.agent_pb.setProgress(Integer.valueOf(mListData.get(position).get("progress")));
                }
            }
        } else {
            // Rows of any other identity are system rows: type "0" shows centred text and any
            // other type only a divider line.
            if (mListData.get(position).get("type").equals("0")) {
                holder.sys_message.setVisibility(View.VISIBLE);
                holder.sys_message.setText(mListData.get(position).get("message"));
            } else {
                holder.sys_line.setVisibility(View.VISIBLE);
            }
        }

        // Gives the row full list width and content height, since inflating without a parent left
        // it with no layout params.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        LogTool.FunctionReturn(className, "getView");

        return convertView;
    } // end getView

    /**
     * Holds each child view of one inflated row so getView looks them up once; thumbnail and pb
     * belong to the user's file, agent_thumbnail and agent_pb to the agent's.
     */
    static class ViewHolder {
        TextView user_name, agent_name;
        ProgressBar pb, agent_pb;
        TextView user_message;
        TextView user_message_time, agent_message_time;
        TextView user_img_time, agent_img_time;
        ImageView user_message_status;
        ImageView user_img_status, agent_img_status;
        TextView agent_message;
        ImageView agent_thumbnail, thumbnail;
        TextView sys_message;
        RelativeLayout user_check_upload_bg;
        Button user_check_upload_yes;
        Button user_check_upload_no;
        TextView agent_cancel_download_notice;
        Button agent_check_download_yes;
        Button agent_check_download_no;
        TextView agent_send_file_name;
        TextView agent_send_file_notice;
        RelativeLayout agent_check_download_button_bg, agent_check_download_bg, agent_check_download_progress_bg;

        RelativeLayout sys_line;
    }

    /**
     * Drops every cached thumbnail, so the next bind of each file row decodes its file again.
     */
    protected void clearCache() {
        LogTool.FunctionInAndOut(className, "clearCache", LogTool.InAndOut.In);
        img.clear();
        LogTool.FunctionInAndOut(className, "clearCache", LogTool.InAndOut.Out);
    }

    /**
     * Maps the EXIF rotate-90, 180 and 270 values to a clockwise rotation; normal, unknown and
     * mirrored values return the bitmap unchanged, and the logged number 0 to 3 records which
     * branch ran.
     */
    private Bitmap DetectRoatation(Bitmap bmp, int orientation) {
        LogTool.FunctionInAndOut(className, "DetectRoatation", LogTool.InAndOut.In);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                LogTool.FunctionReturn(className, "DetectRoatation", 0);
                bmp = RotateBitmap(bmp, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                LogTool.FunctionReturn(className, "DetectRoatation", 1);
                bmp = RotateBitmap(bmp, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                LogTool.FunctionReturn(className, "DetectRoatation", 2);
                bmp = RotateBitmap(bmp, 270);
                break;
            default:
                LogTool.FunctionReturn(className, "DetectRoatation", 3);
                break;
        }
        return bmp;
    }

    /**
     * Builds a new filtered bitmap through a rotation matrix, so a 400 by 300 image becomes 300 by
     * 400 for 90 or 270 degrees.
     */
    private Bitmap RotateBitmap(Bitmap source, float angle) {
        LogTool.FunctionInAndOut(className, "RotateBitmap", LogTool.InAndOut.In);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        LogTool.FunctionReturn(className, "RotateBitmap");
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Takes the text after the last dot as the extension, so "/sdcard/Download/report.pdf" yields
     * "pdf" and MimeTypeMap returns "application/pdf"; unknown extensions return null.
     */
    private String getMimeType(String url) {
        LogTool.FunctionInAndOut(className, "getMimeType", LogTool.InAndOut.In);
        String type = null;
        String[] parts = url.split("\\.");
        String extension = parts[parts.length - 1];
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        LogTool.FunctionReturn(className, "getMimeType");

        return type;
    }

    /**
     * Runs three independent passes, URLs, phone numbers and then emails, each adding one
     * ClickableSpan per match to ss, which is returned; matches may overlap and both spans are
     * kept.
     */
    private SpannableString filter2(String s, SpannableString ss) {
        LogTool.FunctionInAndOut(className, "filter2", LogTool.InAndOut.In);
        Matcher URL_match = URL_PATTERN.matcher(s);

        HashMap<String, String> replace = new HashMap<String, String>();

        while (URL_match.find()) {
            replace.put(s.substring(URL_match.start(), URL_match.end()),
                    s.substring(URL_match.start(), URL_match.end()));

            // The span reads its own range from the shown text when clicked, so the callback gets
            // exactly the matched substring. These callbacks go to mFileListener, which only the
            // second constructor sets; without it a tap does nothing.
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
            // Exclusive bounds keep the span on exactly the matched range if text is later
            // inserted at either edge.
            ss.setSpan(clickableSpan, URL_match.start(), URL_match.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher phone_matcher = PHONE_ADDRESS_PATTERN.matcher(s);

        HashMap<String, String> replace1 = new HashMap<String, String>();

        while (phone_matcher.find()) {
            replace1.put(s.substring(phone_matcher.start(), phone_matcher.end()),
                    s.substring(phone_matcher.start(), phone_matcher.end()));

            // Reads its own span range from the shown text on click, so the dial callback gets
            // exactly the matched digits.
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
            ss.setSpan(clickableSpan, phone_matcher.start(), phone_matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher mail_matcher = EMAIL_ADDRESS_PATTERN.matcher(s);

        HashMap<String, String> replace2 = new HashMap<String, String>();

        while (mail_matcher.find()) {
            replace2.put(s.substring(mail_matcher.start(), mail_matcher.end()),
                    s.substring(mail_matcher.start(), mail_matcher.end()));

            // Same range lookup as above, passing the matched address to the email callback.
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
            ss.setSpan(clickableSpan, mail_matcher.start(), mail_matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        LogTool.FunctionReturn(className, "filter2");

        return ss;
    }

    /**
     * Parses function as a JSON array and, for each object, spans the service item at index
     * "function_num" over the first occurrence of that item's title in s; for
     * "[{\"function_num\":1}]" only linstenerMap.get(1) is used.
     */
    private SpannableString startOtherServicefilter(final String s, SpannableString ss,ArrayList<ZennyChatFrag.ServiceEventItem> map,String function) {
        LogTool.FunctionInAndOut(className, "startOtherServicefilter", LogTool.InAndOut.In);
        try {
            JSONArray jsonArray = new JSONArray(function);
            JSONObject obj = null;
            for (int i=0;i<jsonArray.length();i++) {
                obj = jsonArray.getJSONObject(i);
               // An index past the end of map throws IndexOutOfBoundsException, which the
               // JSONException handler does not catch.
               int index = obj.getInt("function_num");
                ZennyChatFrag.ServiceEventItem item = map.get(index);
                // The title must appear in s: indexOf would give -1 and setSpan rejects a negative
                // start; only its first occurrence is spanned.
                ss.setSpan(item.intentEvent, s.indexOf(item.title), s.indexOf(item.title)+ item.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (JSONException e) {
            // Bad JSON stops the loop, but spans set for earlier objects stay on ss.
            e.printStackTrace();
            LogTool.FunctionException(className, "startOtherServicefilter", e);
        }
        LogTool.FunctionReturn(className, "startOtherServicefilter");
        return ss;
    }

    /**
     * Finds the two option strings, txt_zenny_ans3 and txt_zenny_ans4, in the message, starting
     * the search at the length of txt_zenny_ans2, and turns them into vote 1 and vote 2 spans.
     */
    private SpannableString filterSurveyString(final int index, final String s, SpannableString ss) {
        LogTool.FunctionInAndOut(className, "filterSurveyString", LogTool.InAndOut.In);

        // This string is only used for its length as the search start; if it is 10 characters
        // long, option text within the first 10 characters of s is skipped.
        final String str = mContext.getResources().getString(R.string.txt_zenny_ans2);
        String str1 = mContext.getResources().getString(R.string.txt_zenny_ans3);
        String str2 = mContext.getResources().getString(R.string.txt_zenny_ans4);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The row is switched away from its vote spans before the vote is sent, so a
                // second tap cannot reach this handler after rebinding.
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

        // Each option text must be found after that offset, or indexOf returns -1 and setSpan
        // throws.
        ss.setSpan(clickableSpan1, s.indexOf(str1, str.length()), s.indexOf(str1, str.length()) + str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, s.indexOf(str2, str.length()), s.indexOf(str2, str.length()) + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LogTool.FunctionReturn(className, "filterSurveyString");

        return ss;
    }

    /**
     * Rewrites the entry's type to "5" so the next bind takes the service branch, which shows the
     * same message without vote spans when no "function" key exists.
     */
    private void setZennySurveyBtnDisable(int index) {
        LogTool.FunctionInAndOut(className, "setZennySurveyBtnDisable", LogTool.InAndOut.In);
        // Edits the caller's map in place; the set call below stores the same object back at the
        // same index.
        HashMap<String, String> _params = mListData.get(index);
        _params.remove("type");
        _params.put("type", "5");
        mListData.set(index, _params);

        // Rebinds the visible rows so the survey row loses its clickable options at once.
        this.notifyDataSetChanged();
        LogTool.FunctionInAndOut(className, "setZennySurveyBtnDisable", LogTool.InAndOut.Out);
    }
}
