/*
 * Carries one month for the date picker and computes Gregorian month lengths from a zero-based
 * month.
 */
package com.caldedex.models;

/** One month of the date picker: its day count, month (0-11), year and the selected date text. */
public class CustomDatePickerModal {
    private int numberOfDays;
    private int month;
    private int year;
    private String selectedDate;

    public CustomDatePickerModal(int numberOfDays, int month, int year, String selectedDate) {
        this.numberOfDays = numberOfDays;
        this.month = month;
        this.year = year;
        this.selectedDate = selectedDate;
    }

    /** Days in month0 (0 = January) of year, with February 29 in leap years. */
    public static int getNumberOfDays(int month0, int year) {
        switch (month0) {
            case 1:
                // Gregorian leap rule: 2024 and 2000 give 29, while 1900 gives 28 because it is
                // divisible by 100 but not by 400.
                boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                return leap ? 29 : 28;
            // Zero-based 3, 5, 8 and 10 are April, June, September and November. Every other
            // value, including any outside 0-11, returns 31.
            case 3:
            case 5:
            case 8:
            case 10:
                return 30;
            default:
                return 31;
        }
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String getSelectedDate() {
        return selectedDate;
    }
}
