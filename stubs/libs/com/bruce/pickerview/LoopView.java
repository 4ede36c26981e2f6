// Stand-in for the LoopView picker library (not served by any registry): only the members this app calls.
package com.bruce.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling list of strings; tapping one selects it (shown bold in the accent colour) and
 * getSelectedItem() gives its index. setInitPosition() sets the index selected at first.
 */
public class LoopView extends ScrollView {
    private static final int SELECTED_COLOR = 0xFF8E244D;

    private final LinearLayout column;
    private final List<TextView> rows = new ArrayList<>();
    private int initPosition;
    private int selected;
    private float textSize = 16;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
    }

    /** Kept for the callers; the list never wraps around. */
    public void setCanLoop(boolean canLoop) {
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        textSize = size;
        for (TextView row : rows)
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setDataList(List<String> list) {
        column.removeAllViews();
        rows.clear();
        int pad = Math.round(10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setText(String.valueOf(list.get(i)));
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, pad, 0, pad);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // The library's LoopView is a wheel whose selected item is the one scrolled to its
            // centre; in this stub a row is selected only by tapping it, and scrolling never
            // changes the selection.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            rows.add(row);
            column.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        select(list.isEmpty() ? 0 : Math.max(0, Math.min(initPosition, list.size() - 1)));
        post(new Runnable() {
            @Override
            public void run() {
                if (selected < rows.size())
                    scrollTo(0, Math.max(0, rows.get(selected).getTop() - getHeight() / 2 + rows.get(selected).getHeight() / 2));
            }
        });
    }

    public int getSelectedItem() {
        return selected;
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < rows.size(); i++) {
            TextView row = rows.get(i);
            row.setTextColor(i == index ? SELECTED_COLOR : Color.GRAY);
            row.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
