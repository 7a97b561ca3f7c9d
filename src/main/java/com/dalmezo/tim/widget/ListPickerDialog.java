/*
 * Dialog fragment showing a plain list of strings. The three-argument show stores the items and
 * the click listener, then shows the dialog under the tag "listPicker", and onCreateDialog builds
 * an AlertDialog from what was stored.
 */
package com.dalmezo.tim.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ListPickerDialog extends DialogFragment {

    String[] list;
    DialogInterface.OnClickListener listener;
    String tag = "listPicker";

    public ListPickerDialog() {
    }

    public void show(String[] list, FragmentManager manager, DialogInterface.OnClickListener listener) {
        this.list = list;
        this.listener = listener;
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs list and listener set by the three-argument show before this runs; the listener
        // receives the index of the tapped item.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(list, listener);
        return builder.create();
    }
}
