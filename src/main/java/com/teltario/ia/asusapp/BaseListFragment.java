package com.teltario.ia.asusapp;

/**
 * Base of the hosted pages that show a list; they share BaseFragment's host, loading dialog and
 * analytics names.
 */
public abstract class BaseListFragment extends BaseFragment {
}
