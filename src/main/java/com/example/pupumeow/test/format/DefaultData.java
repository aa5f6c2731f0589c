package com.example.pupumeow.test.format;

/**
 * The purchasing defaults: the qc_default row with its country (see DBUtil.Default).
 */
public class DefaultData {
	public int nCountry;			// COUNTRY (qc_country _ID)
	public String country;			// country NAME
	public String strCountryPic;	// country PIC
	public double dBillRate;		// BILLRATE
	public String batch;			// BATCH
	public String factno;			// FACTNO (supplier)
	public int nItemState;			// STATE
	public int nSourceNumber;		// SOURCENO (numbering rule)
	public int nItemProduct;		// PRODUCT
	public int nItemFirst;			// ITEMFIRST
	public int nSeason;				// SEASON
	public int nYear;				// YEAR
	public String employ;			// EMPLOY (buyer)
	public int nAccountId;			// ACCOUNT
	public String nHid;				// HID
	public int nBarOut;				// BAROUT
	public int nFileOut;			// FILEOUT
	public int nPrintOut;			// PRINTOUT
	public int nCa1, nCa2, nCa3;	// CA1..CA3: field no., 1-based start, length of code segment A
	public int nCb1, nCb2, nCb3;	// CB1..CB3: segment B
	public int nCc1, nCc2, nCc3;	// CC1..CC3: segment C
	public int nCd1, nCd2, nCd3;	// CD1..CD3: segment D
}
