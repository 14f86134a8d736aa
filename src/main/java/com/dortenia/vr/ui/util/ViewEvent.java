/*
 * Single-method callback interface that reports a change in focus as one boolean flag.
 */
package com.dortenia.vr.ui.util;

public interface ViewEvent {
    void onFocus(boolean isFocus);
}
