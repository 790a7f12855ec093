package com.teltario.ia.asusapp;

/**
 * A screen that a presenter attaches to (presenter.attach(this)) and reports back to.
 */
public interface ActivityCallbacks {
}
