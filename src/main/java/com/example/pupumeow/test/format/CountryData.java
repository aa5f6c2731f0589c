package com.example.pupumeow.test.format;

/**
 * One country row of qc_country.
 */
public class CountryData {
	public int id;			// _ID
	public String icon;		// PIC
	public String name;		// NAME
	public double rate;		// RATE (exchange rate)
	public double lamin;	// LAMIN
	public double lamax;	// LAMAX
	public double lomin;	// LOMIN
	public double lomax;	// LOMAX
}
