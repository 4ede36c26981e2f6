/*
 * Draws a scrolling calendar in which each list entry gives a year and a zero-based month.
 * onBindViewHolder builds that month's week rows from plain TextViews at bind time. The picked
 * date lives in three adapter fields shared by all months, so a tap in any month calls
 * notifyDataSetChanged to redraw every month and move the highlight. The constructor seeds the
 * pick from the first entry's stored date and fixes today at midnight, which separates pickable
 * days from past ones.
 */
package com.caldedex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldedex.R;
import com.caldedex.models.CustomDatePickerModal;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One row per month of the list, each a grid of its days. A tap picks a day; days before today
 * cannot be picked. getSelectedDate() gives the pick as year-month-day (month 1-based), or "".
 */
public class CustomDatePicker extends RecyclerView.Adapter<CustomDatePicker.MonthHolder> {

    private Context context;
    private List<CustomDatePickerModal> list;
    /**
     * selectedMonth is zero-based like Calendar.MONTH. A selectedDay of 0 means nothing is picked.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private Calendar today;

    public CustomDatePicker(Context context, List<CustomDatePickerModal> list) {
        this.context = context;
        this.list = list;
        // Today's time is set to midnight so that before() compares whole days. A day cell, also
        // at midnight, counts as past only when it is a strictly earlier date, so today itself
        // stays pickable.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The date already chosen (year-month-day) starts selected.
        try {
            // An empty list, a null date, or a date with fewer than three dash-separated numbers
            // throws here and leaves nothing picked. A stored month of 3 becomes 2.
            String[] date = list.get(0).getSelectedDate().split("-");
            selectedYear = Integer.parseInt(date[0].trim());
            selectedMonth = Integer.parseInt(date[1].trim()) - 1;
            selectedDay = Integer.parseInt(date[2].trim());
        } catch (Exception e) {
            // Only selectedDay needs resetting, because getSelectedDate and the highlight check
            // both treat day 0 as no pick.
            selectedDay = 0;
        }
    }

    public String getSelectedDate() {
        if (selectedDay == 0) return "";
        // The month goes back to 1-based, and month and day are padded to two digits, so
        // zero-based month 2 and day 5 become 03 and 05. Locale.US keeps the digits ASCII in any
        // device language.
        return String.format(Locale.US, "%d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay);
    }

    @Override
    public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MonthHolder(LayoutInflater.from(context).inflate(R.layout.custom_date_picker_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MonthHolder holder, int position) {
        CustomDatePickerModal modal = list.get(position);
        final int year = modal.getYear(), month = modal.getMonth();
        // The month name is indexed by the zero-based month, and Locale.US fixes the names to
        // English.
        holder.cdp_tv_month.setText(new DateFormatSymbols(Locale.US).getMonths()[month] + " " + year);

        Calendar day = Calendar.getInstance();
        // clear() drops the current time, so set() gives midnight on the first of the month, which
        // matches how today was built for before().
        day.clear();
        day.set(year, month, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month starting on a Wednesday (4)
        // gets 3 leading blank cells and every week begins on Sunday.
        int blanks = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Old week rows are removed because a recycled holder may still carry another month's
        // grid.
        holder.cdp_ll_days.removeAllViews();
        LinearLayout week = null;
        // The loop covers the blanks and days, then continues to the next multiple of 7 to pad the
        // last week. With 3 blanks and 31 days it fills cells 0 to 34 and stops at 35, giving five
        // full weeks.
        for (int cell = 0; cell < blanks + days || cell % 7 != 0; cell++) {
            // A new row starts every 7 cells. LinearLayout is horizontal by default, so a week's
            // cells sit side by side.
            if (cell % 7 == 0) {
                week = new LinearLayout(context);
                holder.cdp_ll_days.addView(week);
            }
            // Day 1 falls on cell index blanks. Cells outside 1..days are the leading and trailing
            // blanks, which get no text or listener.
            final int date = cell - blanks + 1;
            TextView tv = new TextView(context);
            // Width 0 with weight 1 shares each row equally among its seven cells. The height is
            // 40 dp converted to pixels by the screen density.
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (40 * context.getResources().getDisplayMetrics().density), 1));
            tv.setGravity(Gravity.CENTER);
            if (date >= 1 && date <= days) {
                tv.setText(String.valueOf(date));
                // The same Calendar is reused for each day so it can be compared with today.
                day.set(year, month, date);
                boolean past = day.before(today);
                boolean selected = selectedDay == date && selectedMonth == month && selectedYear == year;
                tv.setTextColor(selected ? Color.WHITE : past ? Color.parseColor("#BBBBBB") : Color.parseColor("#222222"));
                if (selected) tv.setBackgroundColor(Color.parseColor("#8E244D"));
                // Past days get no listener, so they cannot be picked. The TextViews are new on
                // every bind, so no old listener carries over.
                if (!past) {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedYear = year;
                            selectedMonth = month;
                            selectedDay = date;
                            // Every month is redrawn because the previous pick may sit in a
                            // different month.
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            // week is never null here, because cell 0 always creates the first row.
            week.addView(tv);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class MonthHolder extends RecyclerView.ViewHolder {
        TextView cdp_tv_month;
        LinearLayout cdp_ll_days;

        MonthHolder(View view) {
            super(view);
            cdp_tv_month = view.findViewById(R.id.cdp_tv_month);
            cdp_ll_days = view.findViewById(R.id.cdp_ll_days);
        }
    }
}
