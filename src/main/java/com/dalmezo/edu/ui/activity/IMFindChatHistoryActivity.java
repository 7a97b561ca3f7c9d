/*
 * Declares an empty deprecated class with no fields or methods.
 */
package com.dalmezo.edu.ui.activity;

@Deprecated
public class IMFindChatHistoryActivity {
}
