/*
 * Stand-in for the AlertView library (com.bigkoo.alertview), which no registry here serves: the
 * members the SDK calls, shown as a plain Android list dialog. Items are numbered from 0,
 * destructive ones first; Cancel, or leaving the dialog, answers CANCELPOSITION.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public static final int CANCELPOSITION = -1;

    public enum Style {
        ActionSheet,
        Alert
    }

    public interface OnItemClickListener {
        void onItemClick(Object o, int position);
    }

    private final AlertDialog.Builder builder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, which) -> onItemClickListener.onItemClick(this, which))
                .setNegativeButton(cancel, (dialog, which) -> onItemClickListener.onItemClick(this, CANCELPOSITION))
                .setOnCancelListener(dialog -> onItemClickListener.onItemClick(this, CANCELPOSITION));
    }

    public void show() {
        builder.show();
    }
}
