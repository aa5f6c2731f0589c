package com.example.pupumeow.test.format;

/**
 * One goods category row of qc_type.
 */
public class TypeData {
	public int id;			// _ID
	public String icon;		// PIC
	public String desc;		// GOODTYPE
	public int nCountry;	// COUNTRY (qc_country _ID)
	public String country;	// country name
	public int nSeason;		// SEASON (0..4)
	public String season;	// season name
	public int nAddcost;	// ADDCOST
}
