package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.ia.asusapp.tasks.BackgroundTask;

import core.base.app.api.member.LoginState;
import core.base.app.api.skill.ChannelSkillItem;
import core.base.app.api.skill.LanguageSkillRequest;
import core.base.app.settings.AppSettings;

/**
 * Leads a screen from the guided help into a live chat: it asks the chat service for the skills of
 * the app's language and opens the room of the skill a service code names, word that the chat is
 * out of service when that skill has no agent on duty, or the lobby when no skill is named or found.
 */
public class LiveChatPresenter {
    private LiveChatView view;

    public void attachView(LiveChatView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void attach(LiveChatView view) {
        attachView(view);
    }

    public void detach() {
        detachView();
    }

    /** The skill whose id is the service code (the last part of the node's service group). */
    public void enterLiveChat(final String serviceCode) {
        Log.d("myasus", "<LiveChatPresenter><enterLiveChat><In>");
        if (view == null) {
            return;
        }
        if (!LoginState.isLoggedIn()) {
            view.showLoginRequired();
            return;
        }
        if (serviceCode == null || serviceCode.isEmpty()) {
            view.onOpenLobby();
            return;
        }
        new BackgroundTask<Void, ChannelSkillItem>() {
            private Exception failure;

            @Override
            protected void onPreExecute() {
                view.showLoadingView();
            }

            @Override
            protected ChannelSkillItem doInBackground(Void param) {
                try {
                    JsonArray skills = ApiClient.getJson(new LanguageSkillRequest(AppSettings.getLocale())).getAsJsonArray("Skills");
                    for (int i = 0; i < skills.size(); i++) {
                        ChannelSkillItem skill = new ChannelSkillItem((JsonObject) skills.get(i));
                        if (skill.skillId.equalsIgnoreCase(serviceCode)) {
                            return skill;
                        }
                    }
                } catch (Exception e) {
                    failure = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(ChannelSkillItem skill) {
                if (view == null) {
                    return;
                }
                view.dismissLoadingView();
                if (failure != null) {
                    view.onError();
                } else if (skill == null) {
                    view.onOpenLobby();
                } else if (!skill.isAvailable()) {
                    view.showOutOfServiceDialog();
                } else {
                    view.onEnterChatRoom(skill, "");
                }
            }
        }.execute();
    }

    public void enterLiveChat() {
        enterLiveChat("");
    }

    public void requestLiveChat(String serviceCode) {
        enterLiveChat(serviceCode);
    }

    public void enterDefaultLiveChat() {
        enterLiveChat("");
    }

    /** Chat in the region the app is set to: its lobby, if that region has a chat service. */
    public void enterRegionLiveChat() {
        if (view == null) {
            return;
        }
        if (AppSettings.getChatServiceUrl(AppSettings.getLocale()).isEmpty()) {
            view.onNoLiveChatInOtherRegion();
        } else {
            view.onOpenLobby();
        }
    }
}
