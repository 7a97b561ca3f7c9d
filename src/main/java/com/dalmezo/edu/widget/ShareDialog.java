/*
 * Declares an empty ShareDialog class with no fields or methods.
 */
package com.dalmezo.edu.widget;

public class ShareDialog {
}
