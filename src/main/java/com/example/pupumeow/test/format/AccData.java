package com.example.pupumeow.test.format;

/**
 * One income/expense item row of qc_macc.
 */
public class AccData {
	public int id;				// _ID
	public String icon;			// PIC
	public String acc_nom;		// QNOM
	public String acc_txt;		// TXT
	public String acc_iokey;	// IOKEY
}
