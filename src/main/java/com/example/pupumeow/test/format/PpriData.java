package com.example.pupumeow.test.format;

/**
 * One past-season price row of qc_ppri (text columns, as stored).
 */
public class PpriData {
	public int id;					// _ID
	public String icon;				// PIC
	public String bpri;				// BPRI original price
	public String apri;				// APRI sale price
	public String year = "";		// YEAR
	public String season = "0";		// SEASON (0..4)
}
