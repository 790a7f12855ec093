/*
 * A launcher entry point that inherits all its behaviour from RootActivity unchanged.
 */
package com.teltario.ia.asusapp.Phone.Init;

public class DefaultLauncherActivity extends RootActivity
{}
