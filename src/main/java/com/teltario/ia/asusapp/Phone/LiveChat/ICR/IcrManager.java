package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import com.teltario.ia.asusapp.R;
import com.teltario.ivr.ApiClient;
import com.teltario.ivr.request.TenantInfoRequest;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.base.app.AppFlags;

/**
 * The guided help's texts from the IVR service (the live-chat link's label), and whether the live
 * chat in progress came from a guided-help chat, which then may be taken up again when it ends.
 */
public class IcrManager {
    private static IcrManager instance;
    private JSONObject tenantInfo;

    public static synchronized IcrManager getInstance() {
        if (instance == null) {
            instance = new IcrManager();
        }
        return instance;
    }

    /** Reads the service's texts once; blocking. */
    public void load() throws Exception {
        if (tenantInfo == null) {
            tenantInfo = ApiClient.request(new TenantInfoRequest()).getJSONObject("tenantInfo");
        }
    }

    public boolean isActive() {
        return !IcrRepository.getInstance().getChatId().isEmpty();
    }

    public boolean isReChatEnabled() {
        return isActive();
    }

    public String getReChatTitle() {
        return text(R.string.lc_rechat_title);
    }

    public String getCompletedLabel() {
        return text(R.string.lc_rechat_completed);
    }

    public String getContinueLabel() {
        return text(R.string.lc_rechat_continue);
    }

    /** The label of the service's live-chat link ("<a ...>Live Chat</a>"), else the app's own. */
    public String getOnlineCsText() {
        Matcher m = Pattern.compile("<a[^>]*>(.+?)</a>").matcher(tenantInfo == null ? "" : tenantInfo.optString("applyAgentText"));
        return m.find() ? m.group(1).replaceAll("[【】]", "") : text(R.string.servicetab_online_chat);
    }

    public String getLiveChatLabel() {
        return getOnlineCsText();
    }

    public String getMainMenuText() {
        return text(R.string.icr_back_to_main);
    }

    public String getMenuLabel() {
        return getMainMenuText();
    }

    private static String text(int id) {
        return AppFlags.getContext().getString(id);
    }
}
