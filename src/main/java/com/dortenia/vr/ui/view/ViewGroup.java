package com.dortenia.vr.ui.view;

/**
 * The base view of a menu item, handed to MenuItem's constructor.
 */
public class ViewGroup {
}
