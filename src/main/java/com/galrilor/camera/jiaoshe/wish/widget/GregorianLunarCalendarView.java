package com.galrilor.camera.jiaoshe.wish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A Gregorian date picker: year, month and day wheels side by side. The day wheel follows the
 * length of the picked month, and every pick is reported to the listener.
 */
public class GregorianLunarCalendarView extends LinearLayout {

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnDateChangedListener onDateChangedListener;

    public GregorianLunarCalendarView(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(1901, 2100);
        monthPicker = addPicker(1, 12);
        dayPicker = addPicker(1, 31);
    }

    private NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener((view, oldValue, newValue) -> onPicked());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Shows the calendar's date; a year outside 1901-2100 is shown as the nearest end of that range.
     */
    public void init(Calendar calendar) {
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void onPicked() {
        updateDayRange();
        if (onDateChangedListener != null) {
            onDateChangedListener.onDateChanged(new CalendarData(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue()));
        }
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        onDateChangedListener = listener;
    }

    public interface OnDateChangedListener {
        void onDateChanged(CalendarData calendarData);
    }

    /**
     * The picked date; its calendar's MONTH is zero-based, as Calendar's always is.
     */
    public static class CalendarData {
        private final Calendar calendar = Calendar.getInstance();

        CalendarData(int year, int month, int day) {
            calendar.clear();
            calendar.set(year, month, day);
        }

        public Calendar getCalendar() {
            return calendar;
        }
    }
}
