/*
 * Shows one ICR answer passed in as JSON: a greeting, the HTML answer text, a resolved/unresolved
 * survey and a bottom bar for the menu, live chat or email. Calling setContentView triggers
 * onContentChanged, which finds the views, builds the IcrLayout bar and then binds the answer, so
 * the layout must exist before the answer is bound. Links in the answer are replaced with spans
 * that show the survey again a second after a click. The survey buttons send feedback through
 * IcrRepository and show the reply in the layout. The live chat button goes through the attached
 * LiveChatPresenter, which answers through the LiveChatView methods near the end.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Component.UnderLineTextView;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Conversation.LiveChatRoomActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.LiveChatLobbyActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.LiveChtOutofServiceActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.LiveChatPresenter;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.LiveChatView;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.AgreementDialog;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.RegionChangeDialog;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.util.DialogUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import core.base.app.AppFlags;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.LocalizedText;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.skill.ChannelSkillItem;
import core.base.app.api.member.LoginState;
import core.base.app.settings.AppSettings;

public class ICRAnswerActivity extends BaseAppbarActivity implements LiveChatView {

    /**
     * Tag passed to LogTool for every trace and error logged by this screen.
     */
    private final String tag = "ICRAnswerActivity";

    /**
     * Bound to the main looper so the delayed survey runnable changes views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Parsed from the launch extra in bindAnswer; the feedback and live chat handlers read it
     * later.
     */
    private IcrAnswer icrAnswer;

    private LinearLayout surveyLayout;
    private UnderLineTextView unresolvedText;
    private UnderLineTextView resolvedText;
    private FrameLayout unresolvedBtn;
    private FrameLayout resolvedBtn;
    private TextView greetingText;
    private TextView answerText;
    private TextView surveyText;


    /**
     * Bottom action bar and message surface; created in setupLayout and used by bindAnswer,
     * showError, showIvrMessage and onBackPressed.
     */
    private IcrLayout icrLayout;

    /**
     * Created with the activity, attached in onCreate and detached in onDestroy.
     */
    private LiveChatPresenter presenter = new LiveChatPresenter();

    /**
     * The answer travels as the JSON string extra "answerJobj", which bindAnswer parses back.
     * setFlags sets no-animation first, and addFlags then ORs in clear-top and single-top. With
     * those flags, activities above an existing instance are cleared and that instance is brought
     * forward instead of a new one being created.
     */
    public static void launch(final FragmentActivity activity, final JSONObject jobj) {
        Intent intent = new Intent(activity, ICRAnswerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("answerJobj", jobj.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Wires all three bar buttons; bindAnswer later decides from the answer whether live chat or
     * email is visible.
     */
    private void setupLayout() {
        icrLayout = new IcrLayout(this);

        icrLayout.setMode(0);
        icrLayout.getLiveChatButton().setOnClickListener(chatClickListener);
        icrLayout.getLiveChatText().setText(IcrManager.getInstance().getLiveChatLabel());
        icrLayout.getEmailButton().setOnClickListener(emailClickListener);
        icrLayout.getEmailText().setText(getString(R.string.phone_home_support));
        icrLayout.getMenuButton().setOnClickListener(menuClickListener);
        icrLayout.getMenuText().setText(IcrManager.getInstance().getMenuLabel());
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.trackEvent("OnlineChat_ICR_Menu_clicked_button", "ServiceTab/OnlineChat/ICR/MainMenu");
            ICRLobbyActivity.startLobby(ICRAnswerActivity.this);
        }
    };

    /**
     * Parses the extra and fills the views from it. Any exception thrown while parsing or binding
     * lands in the catch and shows the layout's error state; views set before the throw keep their
     * values.
     */
    private void bindAnswer() {
        try {
            JSONObject jobj = new JSONObject(getIntent().getStringExtra("answerJobj"));
            icrAnswer = new IcrAnswer(jobj);

            resolvedText.setText(icrAnswer.resolvedOption.text);
            unresolvedText.setText(icrAnswer.unresolvedOption.text);
            surveyText.setText(icrAnswer.survey);
            // The option values are stored as view tags, and feedbackClickListener sends the
            // clicked button's tag as the feedback value.
            resolvedBtn.setTag(icrAnswer.resolvedOption.value);
            unresolvedBtn.setTag(icrAnswer.unresolvedOption.value);

            // Live chat and email are exclusive: exactly one of the two buttons is shown,
            // depending on liveChatEnabled.
            icrLayout.getLiveChatButton().setVisibility(icrAnswer.liveChatEnabled ? View.VISIBLE : View.GONE);
            icrLayout.getEmailButton().setVisibility(icrAnswer.liveChatEnabled ? View.GONE : View.VISIBLE);

            greetingText.setText(LocalizedText.fromHtml(icrAnswer.greeting));
            surveyLayout.setVisibility(icrAnswer.surveyEnabled ? View.VISIBLE : View.GONE);
            answerText.setText(LocalizedText.fromHtml(icrAnswer.answer));
            // Must run after the HTML text is set, because it rewrites the URL spans that fromHtml
            // produced. LinkMovementMethod is then needed so the spans receive clicks.
            applyDeepLinks(answerText);
            answerText.setMovementMethod(LinkMovementMethod.getInstance());
            // The survey's final visibility comes from surveyDone, applied after the surveyEnabled
            // value set above.
            surveyLayout.setVisibility(icrAnswer.surveyDone ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(tag, "initView", e);

            showError();
        }
    }

    /**
     * Replaces every URLSpan in the text with a clickable span over the same range. URLs starting
     * with the app's own android-app prefix get DeepLinkSpan, and all others get ExternalLinkSpan.
     * For example, a link over characters 4 to 8 is removed and the new span is set on 4 to 8 with
     * exclusive bounds, so text inserted at its edges is not part of the link.
     */
    private void applyDeepLinks(TextView view) {
        String methodNameEn = "setDeepLinkSpan";
        LogTool.trace(tag, methodNameEn, LogTool.InAndOut.In);

        SpannableStringBuilder builder = new SpannableStringBuilder(view.getText());
        int length = builder.length();
        URLSpan[] urlSpans = builder.getSpans(0, length, URLSpan.class);

        for (URLSpan span : urlSpans) {
            String url = span.getURL();
            if (url != null) {
                // Start and end are read before removeSpan, since a removed span no longer reports
                // its position.
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.removeSpan(span);
                ClickableSpan pass = url.startsWith("android-app://com.teltario.ia.asusapp/") ? new DeepLinkSpan(url) : new ExternalLinkSpan(url);
                builder.setSpan(pass, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The view's text is reset after each replacement, so the view ends up holding the
                // builder with every replaced span.
                view.setText(builder);
            }
        }

        LogTool.trace(tag, methodNameEn, LogTool.InAndOut.Out);
    }

    /**
     * Opens the link in a browser through LaunchBrowser, then schedules the survey to show again.
     */
    private class ExternalLinkSpan extends ClickableSpan {

        private String url;

        public ExternalLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            LaunchBrowser.loadFromURL(ICRAnswerActivity.this, url);
            showSurveyDelayed();
        }

    }

    /**
     * Used for links into the app itself; a click only schedules the survey to show again.
     */
    private class DeepLinkSpan extends ClickableSpan {
        private String url;

        public DeepLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            showSurveyDelayed();
        }
    }

    private View.OnClickListener chatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.trackEvent("OnlineChat_ICR_end_CS_clicked_button", "ServiceTab/OnlineChat/ICRDetail/OnlineCS");
            // Users who have accepted the agreement go straight to the presenter; others see the
            // agreement dialog, and its OK handler continues below.
            if (AppFlags.isAgreementAccepted()) {
                presenter.enterLiveChat();
            } else {
                new AgreementDialog(ICRAnswerActivity.this, new AgreementOkListener()).show();
            }
        }

        // Returns the part of questionPath after its last dash, or an empty string when there is
        // no dash. For example, "12-34-56" gives "56", and "12-" gives "12" because split drops
        // trailing empty strings.
        private String getLastSegment() {
            String segment = "";
            if (icrAnswer.questionPath.contains("-")) {
                String[] segments = icrAnswer.questionPath.split("-");
                int lastIndex = segments.length - 1;
                segment = segments[lastIndex];
            }
            return segment;
        }

        class AgreementOkListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.trackEvent("OnlineChat_Agreement_OK_clicked_button", "ServiceTab/OnlineChat/Agreement/OK");
                // A chat is requested, with the last path segment, only for a logged-in user;
                // anyone else is sent to login without a request.
                if (LoginState.isLoggedIn()) {
                    presenter.requestLiveChat(getLastSegment());
                } else {
                    LoginActivity.start(ICRAnswerActivity.this);
                }
            }

        }

    };

    /**
     * Opens the email-us page with a tracking parameter appended, then finishes this screen.
     */
    private View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.trackEvent("OnlineChat_ICR_end_Email_clicked_button", "ServiceTab/OnlineChat/ICRDetail/EmailUs/WebPage");
            LaunchBrowser.loadFromURL(ICRAnswerActivity.this, AnalyticsTracker.appendTrackingParam(AppSettings.getEmailUsUrl(), "MyASUS-ServiceTab-OnlineChat-ICRDetail-EmailUs-WebPage"));
            finish();
        }
    };

    /**
     * Both survey buttons share this listener. The analytics event depends on the view id, and the
     * value sent is the button's tag set in bindAnswer.
     */
    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.resolvedBtn) {
                AnalyticsTracker.trackEvent("OnlineChat_ICR_end_Resolved_sent_button", "ServiceTab/OnlineChat/ICRDetail/Resolved");
            } else if (v.getId() == R.id.unresolvedBtn) {
                AnalyticsTracker.trackEvent("OnlineChat_ICR_end_Unsolved_sent_button", "ServiceTab/OnlineChat/ICRDetail/Unsolved");
            }
            IcrRepository.getInstance().sendFeedback(v.getTag().toString(), icrAnswer, callback);
        }

        // onSubmitted disables the survey controls, and nothing in this screen calls
        // setButtonsEnabled(true), so they stay disabled after the first submission.
        private IcrCallback callback = new IcrCallback() {

            // Receives the result of the IVR dialog opened for error code 2 and shows that
            // result's normal message.
            private IcrCallback innerCallback = new IcrCallback() {
                @Override
                public void onSubmitted() {
                }

                @Override
                public void onResult(int errorCode, JSONObject jobj) {
                    try {
                        final String normalMsg = jobj.getJSONObject("ivrInfo")
                                .getString("normalMessage");
                        showIvrMessage(normalMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            @Override
            public void onSubmitted() {
                setButtonsEnabled(false);
            }

            @Override
            public void onResult(int errorCode, JSONObject jobj) {
                try {
                    // The message is read before the switch, so a reply without ivrInfo or
                    // normalMessage throws into the catch and shows nothing for either code.
                    final String normalMsg = jobj.getJSONObject("ivrInfo")
                            .getString("normalMessage");

                    // Code 1 shows the message directly, code 2 opens IcrIvrDialog with the inner
                    // callback, and any other code shows nothing.
                    switch (errorCode) {
                        case 1:
                            showIvrMessage(normalMsg);
                            break;
                        case 2:
                            new IcrIvrDialog(ICRAnswerActivity.this, innerCallback, icrAnswer, normalMsg).show();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    };


    // region Override Methods

    @Override
    public void onContentChanged() {
        // Runs from setContentView in onCreate. Views are looked up first and setupLayout runs
        // before bindAnswer, because binding uses both these views and icrLayout.
        greetingText = (TextView) findViewById(R.id.icr_greeting);
        resolvedText = (UnderLineTextView) findViewById(R.id.resolvedText);
        unresolvedText = (UnderLineTextView) findViewById(R.id.unresolvedText);
        resolvedBtn = (FrameLayout) findViewById(R.id.resolvedBtn);
        unresolvedBtn = (FrameLayout) findViewById(R.id.unresolvedBtn);
        resolvedBtn.setOnClickListener(feedbackClickListener);
        unresolvedBtn.setOnClickListener(feedbackClickListener);
        surveyText = (TextView) findViewById(R.id.survey);
        answerText = (TextView) findViewById(R.id.answer);
        surveyLayout = (LinearLayout) findViewById(R.id.survey_layout);

        setupLayout();

        bindAnswer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching before setContentView gives the presenter its view before onContentChanged
        // binds the answer.
        presenter.attach(this);

        setContentView(R.layout.icr_answer_activity);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the attach in onCreate and runs before the activity's own teardown.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return R.string.phone_home_livechat;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        String methodNameEn = "onRequestPermissionsResult";
        LogTool.trace(tag, methodNameEn, LogTool.InAndOut.In);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogTool.trace(tag, methodNameEn, LogTool.InAndOut.Out);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "ServiceTab-OnlineChat-ICRDetail");
    }

    @Override
    public void onBackPressed() {
        // Back first closes a popup, then an overlay. Only when neither is showing does it tell
        // IcrRepository to step back and then leave the screen.
        if (icrLayout.isPopupShowing()) {
            icrLayout.closePopup();
            return;
        }
        if (icrLayout.isOverlayShowing()) {
            icrLayout.closeOverlay();
            return;
        }
        IcrRepository.getInstance().goBack();
        super.onBackPressed();
    }

    // endregion

    // region Privates

    private void setButtonsEnabled(boolean enabled) {
        // Covers both survey texts, the survey prompt and both buttons.
        resolvedText.setEnabled(enabled);
        unresolvedText.setEnabled(enabled);
        surveyText.setEnabled(enabled);
        resolvedBtn.setEnabled(enabled);
        unresolvedBtn.setEnabled(enabled);
    }

    private void showError() {
        icrLayout.showError();
    }

    // Shows the survey again one second after a link was clicked
    private void showSurveyDelayed() {
        // Runs after 1000 ms; the null check skips the update if the survey layout was never
        // found.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (surveyLayout != null) {
                    surveyLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    // endregion

    // region Implementation LiveChatView Methods
    @Override
    public void showLoginRequired() {
        DialogUtil.showLoginDialog(this);
    }

    @Override
    public void showNoRegionWarning() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.lc_warn_no_lc_diff_region)
                .setPositiveButton(R.string.check, null)
                .create().show();
    }

    @Override
    public void confirmLocaleSwitch(final Locale currentLocale, final Locale targetLocale) {
        // The dialog sends the chosen locale as the message object, which is cast to Locale and
        // used to open the lobby.
        new RegionChangeDialog(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                openLobbyWithLocale((Locale) msg.obj);
            }
        }, currentLocale, targetLocale).show();
    }

    @Override
    public void showSameRegionWarning(final Locale locale) {
        // Confirm opens the lobby in the given locale; cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.lc_warn_with_lc_same_region)
                .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLobbyWithLocale(locale);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    @Override
    public void showOutOfService() {
        // The out-of-service text is formatted with the live chat label as its argument.
        DialogUtil.showMessage(this, String.format(getString(R.string.out_of_service),
                getString(R.string.phone_home_livechat)));
    }

    @Override
    public void openChatRoom(ChannelSkillItem item, String greeting) {
        LiveChatRoomActivity.startLiveChat(this, item, greeting, AppSettings.getLocale());
    }

    @Override
    public void showLoadingView() {
        LoadingProgressDialog.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        LoadingProgressDialog.dismissLoading();
    }

    @Override
    public void openOutOfService(String serviceTime) {
        LiveChtOutofServiceActivity.launch(this, serviceTime);
    }

    @Override
    public void switchToSystemLocale() {
        // Reopens the lobby in the app's configured locale.
        openLobbyWithLocale(AppSettings.getLocale());
    }

    private void openLobbyWithLocale(Locale targetLocale) {
        LiveChatLobbyActivity.launchWithLanguage(this, targetLocale);
    }
    // endregion

    private void showIvrMessage(String msg) {
        // Feedback replies appear in the layout's message area, not in a separate dialog.
        icrLayout.showMessage(msg);
    }
}
