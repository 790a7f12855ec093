/*
 * Declares an empty Fragment subclass with no members of its own.
 */
package com.teltario.ia.asusapp.Search;

import android.app.Fragment;

public class Search_homeCIO_frag extends Fragment{
}
