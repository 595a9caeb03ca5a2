/*
 * Finds the Fragment that owns this View, delegating to FragmentManager.findFragment.
 */
package ui.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun View.findFragment(): Fragment = FragmentManager.findFragment<Fragment>(this)
