package com.teltario.ia.asusapp;

/**
 * The attribute sets of the app's buttons (R.styleable): index 0 icon, 1 icon tint, 2 label,
 * 3 label size.
 */
public final class AppStyleable {
    public static final int[] TextButton = R.styleable.TextButton;
    public static final int[] OpenIdLoginButton = R.styleable.OpenIdLoginButton;
    public static final int[] AM_UNDER_LINE_TEXT_BUTTON = R.styleable.AM_UNDER_LINE_TEXT_BUTTON;

    private AppStyleable() {
    }
}
