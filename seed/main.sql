-- The main database: <external storage> + SYS/YEAR slot 4 (/cwbuyer/data/20123/cwbuyer.sdb).
-- It ships at user_version 22 (set by build.py): on first open lib/SQLite.initContentDB runs its
-- upgrade chain 22 -> 55, which itself creates qc_macc and qmacc (v24), qc_ppri (v38/v40) and the
-- qhead/qitems/qdetail/qcust indexes (v44); those are therefore not here. QRep_06 creates
-- zansly_stk, the year-end rollover qhead_YYYY/qitems_YYYY/qdetail_his.
-- Column order follows the create* builders of lib/SQLite.java with the later columns after them
-- in the order the code lists them (MainTainManage's year-end inserts, DataImports/DBCloud CSV
-- field positions: qitems PIC is field 48, qdetail PIC 25 and ACCOUNT 42).

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES('zh_TW');

-- form headers (單頭)
CREATE TABLE qhead(
  TR varchar(2), ID INTEGER, QKIND varchar(6), FORMNO varchar(10), HANDNO varchar(10),
  FORMDATE varchar(10), CREATEDATETIME datetime, ISCONFIRM varchar(1), ISCHECK varchar(1),
  ISLIST varchar(1), EMPID varchar(3), EMPNAME varchar(10), USER varchar(10), USERNAME varchar(20),
  TRADETYPE varchar(1), DEPTNO varchar(8), ORDCASH double, ORDCARD double, CASH double, CARD double,
  ATOT double, ORDDATE varchar(10), FINEDATE varchar(10), ASUM double, BSUM double, BILLRATE double,
  COSTS double, TURESUM double, DISMONEY double, BANKNO varchar(20), BANKNAME varchar(20),
  ATM double, ATMDATE varchar(10), TRCASH double, PS varchar(512), PS1 varchar(128), PS2 varchar(512));

-- form lines (單身)
CREATE TABLE qitems(
  TR varchar(2), ID INTEGER, QKIND varchar(6), FORMNO varchar(10), HANDNO varchar(10),
  FORMDATE varchar(10), CREATEDATETIME datetime, ISCONFIRM varchar(1), ISCHECK varchar(1),
  EMPID varchar(3), EMPNAME varchar(10), USER varchar(10), USERNAME varchar(20), TRADETYPE varchar(1),
  DEPTNO varchar(8), GOODSNO varchar(20), GOODSNOS varchar(20), SOURCENO varchar(20), UNIT1 varchar(6),
  UNIT2 varchar(6), UNIT double, UNITPRICE double, DISCOUNT double, ACOST double, RATE double,
  RATEPRICE double, REALSUM double, SUBPRICE double, P0 double, P1 double, P2 double, P3 double,
  P4 double, P5 double, COLOR varchar(6), SIZE varchar(6), ORDDATE varchar(10), FINEDATE varchar(10),
  BATCH varchar(20), SUPPLY varchar(10), GOODSTYPE varchar(20), GOODSNAME varchar(30),
  COLORS varchar(256), SIZES varchar(256), UNIT10 double, UNIT20 double, UNIT30 double, UNIT40 double,
  PIC TEXT, PS varchar(512), SEASON varchar(6), COUNTRY varchar(20), YEAR varchar(4));

-- goods master (商品主檔)
CREATE TABLE qdetail(
  TR varchar(2), MID INTEGER PRIMARY KEY AUTOINCREMENT, SUPPLY varchar(10), COUNTRY varchar(20),
  SOURCENO varchar(20), GOODSNO varchar(20), GOODSTYPE varchar(20), GOODSNAME varchar(30),
  UNIT1 varchar(6), UNIT2 varchar(6), UNIT double, BATCH varchar(10), BILL double, BILLRATE double,
  ADDCOST double, P0 double, P1 double, P2 double, P3 double, P4 double, P5 double, SEASON varchar(6),
  PS varchar(512), CREATEDATETIME datetime, STATE varchar(1), PIC TEXT, PICTURE TEXT,
  QUALITY_ID int(11), WASH_ID int(11), COLORNO varchar(256), COLOR varchar(256), SIZE varchar(256),
  INLIST TEXT, IMPO double, IMPOS double, OUTPO double, OUTPOS double, SPOS double, SPOSS double,
  IM_OUTSTK double, IM_POSSTK double, ORD double, ACCOUNT INTEGER, ATLIST TEXT);

-- members, clerks, stores (TR 30 / 40 / 20)
CREATE TABLE qcust(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, TR varchar(2), CUSTNO varchar(10), CUSTNAME varchar(20),
  MOBIL varchar(32), EMAIL varchar(32), MSN varchar(32), GMAIL varchar(32), GPSLA double, GPSLO double,
  DEPTNO varchar(8), EMPID varchar(3), DISCOUNT double, ADDRESS varchar(64), PS varchar(512),
  BANKNO varchar(20), BANKNAME varchar(20), COUNTRY varchar(20), TRADETYPE varchar(1), STATE varchar(1),
  PIC TEXT, CREATEDATE varchar(10), CREATETIME varchar(10), BIRTHDAY varchar(10),
  C1 varchar(1), C2 varchar(1), C3 varchar(1), M1 varchar(1), M2 varchar(1), M3 varchar(1),
  S1 varchar(1), S2 varchar(1), S3 varchar(1));

-- suppliers
CREATE TABLE qfact(
  TR varchar(2), FACTNO varchar(10), FACTNAME varchar(20), MOBIL varchar(32), EMAIL varchar(32),
  MSN varchar(32), GMAIL varchar(32), GPSLA double, GPSLO double, DEPTNO varchar(8), EMPID varchar(3),
  DISCOUNT double, ADDRESS varchar(64), PS varchar(512), BANKNO varchar(20), BANKNAME varchar(20),
  COUNTRY varchar(20), TRADETYPE varchar(1), STATE varchar(1), PIC TEXT, BIRTHDAY datetime,
  CREATEDATETIME datetime);

-- clerks' shifts and time clock (MainMenu, QRep_05)
CREATE TABLE qemp(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, QEMPID varchar(3), QEMPNAME varchar(20), MOBIL varchar(32),
  EMAIL varchar(32), MSN varchar(32), GMAIL varchar(32), GPSLA double, GPSLO double, DEPTNO varchar(8),
  ADDRESS varchar(64), PS varchar(512), STATE varchar(1), PIC TEXT, BIRTHDAY varchar(10),
  CREATEDATETIME varchar(20));

-- import registry (DataImports inserts all six columns by position)
CREATE TABLE qdept(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, DEPTID varchar(8), DEPTNAME varchar(20), TRADTYPE varchar(1),
  GPSLA double, GPSLO double);

-- money accounts (ManageAccount)
CREATE TABLE account(
  _id INTEGER primary key autoincrement, acctext text, accrate TEXT, accnote TEXT, accmoney INTEGER,
  accsort INTEGER, accpic INTEGER, accinit INTEGER);

-- goods in/out scratch tables named by lib/TbName
CREATE TABLE qmtrm(
  TR varchar(2), MID INTEGER PRIMARY KEY AUTOINCREMENT, SUPPLY varchar(10), COUNTRY varchar(20),
  SOURCENO varchar(20), GOODSNO varchar(20), GOODSTYPE varchar(20), GOODSNAME varchar(30),
  UNIT1 varchar(6), UNIT2 varchar(6), UNIT double, BATCH varchar(10), BILL double, BILLRATE double,
  ADDCOST double, P0 double, P1 double, P2 double, P3 double, P4 double, P5 double, SEASON varchar(6),
  PS varchar(512), COLORS varchar(64), CREATEDATETIME datetime, STATE varchar(1), PIC TEXT,
  PICTURE TEXT, QUALITY_ID int(11), WASH_ID int(11));
CREATE TABLE qmtrs(
  TR varchar(2), MID INTEGER PRIMARY KEY AUTOINCREMENT, ID varchar(10), GOODSNO varchar(20),
  GOODSNOS varchar(20), COLORNO varchar(2), COLOR varchar(10), SIZE varchar(6), IMPO double,
  IMPOS varchar(10), OUTPO double, OUTPOS double, SPOS double, SPOSS double, IM_OUTSTK double,
  IM_POSSTK double, ORD double, STATE varchar(1), CREATEDATETIME datetime);

-- code tables (ACode / CodeList)
CREATE TABLE qc_country(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME varchar(20), RATE double, PIC TEXT,
  LAMIN double, LAMAX double, LOMIN double, LOMAX double);
CREATE TABLE qc_type(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, ID varchar(2), GOODTYPE varchar(20), COUNTRY varchar(20),
  SEASON varchar(6), ADDCOST double, PIC TEXT);
CREATE TABLE qc_color(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, NO varchar(2), TXT varchar(10), PIC varchar(8));
CREATE TABLE qc_size(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, SIZES varchar(80));
CREATE TABLE qc_defpri(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, DEFPRI varchar(8), COUNTRY varchar(20),
  P0 double, P1 double, P2 double, P3 double, P4 double, P5 double);
CREATE TABLE qc_quality(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, QUA10 varchar(20), QUA11 varchar(4), QUA20 varchar(20),
  QUA21 varchar(4), QUA30 varchar(20), QUA31 varchar(4), QUA40 varchar(20), QUA41 varchar(4),
  QUA50 varchar(20), QUA51 varchar(4), QUA60 varchar(20), QUA61 varchar(4));
CREATE TABLE qc_wash(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, WASH10 varchar(30), WASH11 TEXT, WASH20 varchar(30),
  WASH21 TEXT, WASH30 varchar(30), WASH31 TEXT, WASH40 varchar(30), WASH41 TEXT, WASH50 varchar(30),
  WASH51 TEXT, WASH60 varchar(30), WASH61 TEXT);

-- purchasing defaults: exactly one row (AParam and AItem update it without a WHERE clause).
-- COUNTRY is a qc_country _ID, SEASON an index into 春夏秋冬四季, PRODUCT/ITEMFIRST spinner
-- positions, ACCOUNT an account _id; BATCH/FACTNO are set by the shop in AParam.
-- CA/CB/CC/CD: the hang-tag price code pieces (field, start, length) AIncome builds.
CREATE TABLE qc_default(
  _ID INTEGER PRIMARY KEY AUTOINCREMENT, BILLRATE double, COUNTRY varchar(20), BATCH varchar(20),
  FACTNO varchar(20), STATE varchar(1), SOURCENO varchar(2), PRODUCT varchar(2), ITEMFIRST varchar(2),
  SEASON varchar(1), YEAR varchar(4), EMPLOY varchar(128), ACCOUNT varchar(128),
  BAROUT varchar(1), FILEOUT varchar(1), PRINTOUT varchar(1),
  CA1 varchar(2), CA2 varchar(2), CA3 varchar(2), CB1 varchar(2), CB2 varchar(2), CB3 varchar(2),
  CC1 varchar(2), CC2 varchar(2), CC3 varchar(2), CD1 varchar(2), CD2 varchar(2), CD3 varchar(2),
  HID varchar(2));
INSERT INTO qc_default(BILLRATE,COUNTRY,BATCH,FACTNO,STATE,SOURCENO,PRODUCT,ITEMFIRST,SEASON,YEAR,EMPLOY,ACCOUNT,
  BAROUT,FILEOUT,PRINTOUT,CA1,CA2,CA3,CB1,CB2,CB3,CC1,CC2,CC3,CD1,CD2,CD3,HID)
  VALUES(1,1,'','',0,1,1,4,4,2012,'001',1,
  1,1,1,1,1,2,6,2,6,2,2,5,0,0,0,'A');

-- the local country: qc_default.COUNTRY, AParam, AddCategory and AddPricing need one row.
INSERT INTO qc_country(NAME,RATE,PIC,LAMIN,LAMAX,LOMIN,LOMAX)
  VALUES('台灣',1,'drawable/country_twn',21,26.1,119.7,123.0);

-- the cash account: AParam saves qc_default.ACCOUNT from the account list (needs one row).
INSERT INTO account(acctext,accrate,accnote,accmoney,accsort,accpic,accinit)
  VALUES('現金','1','',0,9990,1,0);
