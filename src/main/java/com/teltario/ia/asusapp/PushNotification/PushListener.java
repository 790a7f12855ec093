package com.teltario.ia.asusapp.PushNotification;

import com.teltario.ia.asusapp.MyApplication;

/** What PushHandler needs from its host: the screens in front, and a way to show a push. */
public interface PushListener {
    void notifyMessageReceived();

    boolean isMsgDetailForeground();

    boolean isHomeForeground();

    void showNotification(PushMessage message);

    MyApplication getAppInstance();
}
