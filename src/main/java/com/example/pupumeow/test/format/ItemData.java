package com.example.pupumeow.test.format;

/**
 * One goods row of qdetail (see DBUtil.CItem). Column in brackets.
 */
public class ItemData {
	public int nTR;				// TR
	public int nMid;			// MID
	public String supply;		// SUPPLY (supplier no.)
	public int nCountry;		// COUNTRY (qc_country _ID)
	public String country;		// country name
	public String sourceNo;		// SOURCENO
	public String GoodsNo;		// GOODSNO
	public int nGoodsType;		// GOODSTYPE (qc_type _ID)
	public String goodsname;	// GOODSNAME
	public String nUnit1;		// UNIT1
	public String nUnit2;		// UNIT2
	public int nUnit;			// UNIT (pieces per pack)
	public String batch;		// BATCH
	public double dBill;		// BILL
	public double dBillRate;	// BILLRATE
	public double dAddCost;		// ADDCOST
	public double dP0;			// P0 list price
	public double dP1;			// P1 cost
	public double dP2;			// P2 middle price
	public double dP3;			// P3 wholesale
	public double dP4;			// P4 web price
	public double dP5;			// P5 retail
	public int nSeason;			// SEASON
	public String mPS;			// PS
	public String time;			// CREATEDATETIME
	public int nState;			// STATE
	public String pic1;			// PIC
	public String pic2;			// PICTURE
	public int nQualityID;		// QUALITY_ID
	public int nWashID;			// WASH_ID
	public int nTotalCount;		// IMPO
	public int nAccountId;		// ACCOUNT
	public String mColors;		// COLOR (colour names, "，" separated)
	public String mColorsNo;	// COLORNO (colour codes, "，" separated)
	public String mCountList;	// INLIST (counts: "，" between colours, "," between sizes)
	public String mSizes;		// SIZE (sizes, "," separated)
}
