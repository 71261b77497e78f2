/*
 * Stand-in for the MaterialSpinner library (com.tiper), which no registry here serves: a text field
 * that lists its adapter's items for the user to pick from, with only the members the app calls.
 */
package com.tiper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

public class MaterialSpinner extends AppCompatTextView {

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner parent, View view, int position, long id);

        void onNothingSelected(MaterialSpinner parent);
    }

    private ListAdapter adapter;
    private OnItemSelectedListener listener;
    private int selection = -1;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            if (adapter != null) {
                new AlertDialog.Builder(getContext())
                        .setTitle(getHint())
                        .setAdapter(adapter, (dialog, which) -> setSelection(which))
                        .show();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The picked item, or null when nothing is picked. */
    public Object getSelectedItem() {
        return adapter != null && selection >= 0 && selection < adapter.getCount() ? adapter.getItem(selection) : null;
    }

    /** Picks the item at position; -1 clears the pick. */
    public void setSelection(int position) {
        selection = position;
        Object item = getSelectedItem();
        setText(item == null ? "" : item.toString());
        if (listener == null) {
            return;
        }
        if (item == null) {
            listener.onNothingSelected(this);
        } else {
            listener.onItemSelected(this, this, position, adapter.getItemId(position));
        }
    }
}
