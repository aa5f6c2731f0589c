package com.example.pupumeow.test.format;

/**
 * A form header (qhead) or form line (qitems) as APos, QPosSave and the galleries use it
 * (see DBUtil.PItem). Column in brackets.
 */
public class PItemData {
	// qhead / qitems common
	public String mTR;			// TR
	public String mKind;		// QKIND
	public int nID;				// ID
	public String mFno;			// FORMNO
	public String mFormdate;	// FORMDATE
	public String mTime;		// CREATEDATETIME
	public String mIsconfirm;	// ISCONFIRM
	public String mIscheck;		// ISCHECK
	public String mEmpid;		// EMPID
	public String mEmpname;		// EMPNAME
	public String mUser;		// USER
	public String mUsername;	// USERNAME
	public int nTrade;			// TRADETYPE (price column P<n>)
	public String mDeptno;		// DEPTNO
	public String mOrddate;		// ORDDATE
	public String mFinedate;	// FINEDATE
	// qhead
	public String mIslist;		// ISLIST
	public String mHandno;		// HANDNO ("+in -out")
	public String mBankno;		// BANKNO
	public String mBankname;	// BANKNAME
	public double dOrdcash;		// ORDCASH
	public double dOrdcard;		// ORDCARD
	public double dCash;		// CASH
	public double dCard;		// CARD
	public double dAtot;		// ATOT (pieces)
	public double dAsum;		// ASUM
	public double dBsum;		// BSUM
	public double dCosts;		// COSTS
	public double dTuresum;		// TURESUM
	public double dDismoney;	// DISMONEY
	public double dAtm;			// ATM
	public String mAtmdate;		// ATMDATE
	public double dTrcash;		// TRCASH
	public String mhPs;			// qhead PS
	public String mhPs1;		// qhead PS1
	public String mhPs2;		// qhead PS2
	public int dInc;			// pieces in (lines >= 0), as in HANDNO "+in -out"
	public int dMic;			// pieces out (lines < 0, a negative count)
	// qitems
	public String mSupply;		// SUPPLY
	public String mSourceNo;	// SOURCENO
	public String mGoodsNo;		// GOODSNO
	public String mGoodsNos;	// GOODSNOS (goods-colour-size)
	public String mGoodsType;	// GOODSTYPE
	public String mGoodsName;	// GOODSNAME
	public double dUnit;		// UNIT
	public double dUnit10;		// UNIT10
	public double dUnit20;		// UNIT20
	public double dUnit30;		// UNIT30
	public double dUnit40;		// UNIT40
	public double dUnitprice;	// UNITPRICE
	public double dAcost;		// ACOST
	public double dDiscount;	// DISCOUNT
	public double dRateprice;	// RATEPRICE
	public double dRealsum;		// REALSUM
	public double dsubprice;	// SUBPRICE
	public double dP0;			// P0
	public double dP1;			// P1
	public double dP2;			// P2
	public double dP3;			// P3
	public double dP4;			// P4
	public double dP5;			// P5
	public String mColor;		// COLOR
	public String mSize;		// SIZE
	public String mColors;		// COLORS
	public String mSizes;		// SIZES
	public double dRate;		// RATE
	public String mPic;			// PIC
	public int nSeason;			// SEASON
	public String mUnit1;		// UNIT1
	public String mUnit2;		// UNIT2
	public String mBatch;		// BATCH
	public String mCountry;		// COUNTRY
	public String mYear;		// YEAR
	public String mPS;			// qitems PS
}
