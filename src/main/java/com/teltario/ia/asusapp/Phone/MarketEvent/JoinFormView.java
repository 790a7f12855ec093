package com.teltario.ia.asusapp.Phone.MarketEvent;

/** The join-form screen: asked for an image for the field at index. */
public interface JoinFormView {
    void onPickImage(int index);
}
