package com.example.pupumeow.test.format;

/**
 * One supplier row of qfact. Column in brackets.
 */
public class FactData {
	public int nTR;				// TR
	public String factno;		// FACTNO
	public String factname;		// FACTNAME
	public String mobile;		// MOBIL
	public String email;		// EMAIL
	public String msn;			// MSN
	public String gmail;		// GMAIL
	public double dGpsLA;		// GPSLA
	public double dGpsLO;		// GPSLO
	public String deptno;		// DEPTNO
	public String empid;		// EMPID ("1" active, "0" stopped)
	public double dDiscount;	// DISCOUNT
	public String address;		// ADDRESS
	public String desc;			// PS
	public String bankno;		// BANKNO
	public String bankname;		// BANKNAME
	public int nCountry;		// COUNTRY (qc_country _ID)
	public String country;		// country name
	public int nTradetype;		// TRADETYPE
	public String nState;		// STATE
	public String pic;			// PIC
	public String birtime;		// BIRTHDAY
	public String time;			// CREATEDATETIME
}
