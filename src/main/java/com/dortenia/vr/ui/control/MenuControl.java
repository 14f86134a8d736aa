/*
 * Declares a public class in the control package that has no fields or methods.
 */
package com.dortenia.vr.ui.control;

public class MenuControl {
}
