/*
 * Builds a picker as a ScrollView holding one vertical LinearLayout of fixed-height TextView rows:
 * offset blank rows, then one row per item, then offset blank rows again. setItems and setOffset
 * rebuild the whole column, while setSeletion and taps only recolour rows and scroll. highlight()
 * colours the selected row and then, through post, scrolls so that row sits offset rows below the
 * top edge, which centres it when the view is 2*offset+1 rows tall.
 */
package com.caldedex.classes;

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
 * A vertical picker: a scrolling column of items, "offset" blank rows above and below, the selected
 * item highlighted. Tapping an item selects it.
 */
public class WheelView extends ScrollView {

    private LinearLayout column;
    private List<String> items = new ArrayList<>();
    /**
     * Blank rows on each side; with 1 and a view three rows tall, the selected row is the middle
     * one.
     */
    private int offset = 1;
    /**
     * Index into items, not into the column's children; the child index is offset + selection.
     */
    private int selection = 0;
    /**
     * 40dp converted to pixels once and used for both row height and scroll distance, so the two
     * stay in step.
     */
    private int rowHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
    }

    /** The number of blank rows above and below the items. */
    public void setOffset(int offset) {
        this.offset = offset;
        build();
    }

    /** Selects the item at this 0-based index. */
    public void setSeletion(int position) {
        // The index is not range-checked here; an index outside items highlights no row but still
        // scrolls to index times rowHeight.
        selection = position;
        highlight();
    }

    public void setItems(List<String> list) {
        // Copied, so later changes to the caller's list do not alter the rows; a selection beyond
        // the new list resets to 0.
        items = new ArrayList<>(list);
        if (selection >= items.size()) selection = 0;
        build();
    }

    /** The 0-based index of the selected item. */
    public int getSeletedIndex() {
        return selection;
    }

    private void build() {
        column.removeAllViews();
        // Blank rows get index -1, so row() gives them no click listener and they cannot be
        // selected.
        for (int i = 0; i < offset; i++) column.addView(row("", -1));
        for (int i = 0; i < items.size(); i++) column.addView(row(items.get(i), i));
        for (int i = 0; i < offset; i++) column.addView(row("", -1));
        highlight();
    }

    private TextView row(String text, final int index) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setText(text);
        if (index >= 0) {
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSeletion(index);
                }
            });
        }
        return row;
    }

    private void highlight() {
        // Children are addressed past the top blank rows; the getChildCount bound stops the loop
        // before it reads past the column.
        for (int i = 0; i < items.size() && offset + i < column.getChildCount(); i++) {
            TextView row = (TextView) column.getChildAt(offset + i);
            boolean selected = i == selection;
            row.setTextColor(selected ? Color.parseColor("#8E244D") : Color.parseColor("#888888"));
            row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // Posted to the view's queue so the scroll runs after the current layout pass, when
        // rebuilt rows have been measured.
        post(new Runnable() {
            @Override
            public void run() {
                // Example: rowHeight 120 px and selection 3 scroll to y 360; with offset 1, item 3
                // is child 4 at y 480, one row below the visible top.
                smoothScrollTo(0, selection * rowHeight);
            }
        });
    }
}
