package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat;

import java.util.Locale;

import core.base.app.api.skill.ChannelSkillItem;

/**
 * A screen the live-chat presenter leads into a chat. The guided-help screens name the same steps
 * two ways; each name hands on to the other, so a screen implements one of each pair.
 */
public interface LiveChatView {
    default void onNoLiveChatInOtherRegion() {
        showNoRegionWarning();
    }

    default void showNoRegionWarning() {
        onNoLiveChatInOtherRegion();
    }

    /** The lobby of the app's own region. */
    default void onOpenLobby() {
        switchToSystemLocale();
    }

    default void switchToSystemLocale() {
        onOpenLobby();
    }

    default void onLiveChatInSameRegion(Locale removeLocale) {
        showSameRegionWarning(removeLocale);
    }

    default void showSameRegionWarning(Locale locale) {
        onLiveChatInSameRegion(locale);
    }

    default void onRegionChanged(Locale removeLocale, Locale assignLocale) {
        confirmLocaleSwitch(removeLocale, assignLocale);
    }

    default void confirmLocaleSwitch(Locale currentLocale, Locale targetLocale) {
        onRegionChanged(currentLocale, targetLocale);
    }

    default void showOutOfServiceDialog() {
        showOutOfService();
    }

    default void showOutOfService() {
        showOutOfServiceDialog();
    }

    /** The out-of-service page, with the service's hours. */
    default void showOutOfServicePage(String serviceTime) {
        openOutOfService(serviceTime);
    }

    default void openOutOfService(String serviceTime) {
        showOutOfServicePage(serviceTime);
    }

    default void onEnterChatRoom(ChannelSkillItem item, String greeting) {
        openChatRoom(item, greeting);
    }

    default void openChatRoom(ChannelSkillItem item, String greeting) {
        onEnterChatRoom(item, greeting);
    }

    /** The chat service could not be reached. */
    default void onError() {
        showOutOfServiceDialog();
    }

    default void showLoginRequired() {
    }

    void showLoadingView();

    void dismissLoadingView();
}
