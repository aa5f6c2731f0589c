package com.example.pupumeow.test.format;

/**
 * Result of a date picker: date is the picked day as text, year/month/day its parts (month 1..12,
 * as Utilis.showDateDialog passes it).
 */
public interface IDateDialog {
	void onDateDialogFinish(String date, int year, int month, int day);
}
