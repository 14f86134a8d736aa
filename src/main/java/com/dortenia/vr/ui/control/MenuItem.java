/*
 * Abstract menu entry that keeps the ViewGroup given to its constructor and exposes it, while
 * subclasses must supply measuring and drawing.
 */
package com.dortenia.vr.ui.control;

import com.dortenia.vr.ui.view.ViewGroup;

public abstract class MenuItem {

    private ViewGroup mMenuItemBaseView;

    public MenuItem(ViewGroup baseView) {
        // Stored as passed with no null check, so getBaseView can return null.
        mMenuItemBaseView = baseView;
    }

    public ViewGroup getBaseView() {
        return mMenuItemBaseView;
    }


    public abstract void onMeasure();

    public abstract void onDraw();


}
