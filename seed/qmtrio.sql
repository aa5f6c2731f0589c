-- <external storage>/cwbuyer/data/20123/qmtrio.sdb: stock counts (盤點), table qpandn.
-- One row per counted entry (lib/QpandnF); DBCloud.aa1_aa0_pan_update sends a day's rows.
-- Upgrade step v29 of lib/SQLite.initContentDB adds SDT, BANKNAME and TR, so they are not here.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES('zh_TW');

CREATE TABLE qpandn(
  ID INTEGER PRIMARY KEY AUTOINCREMENT, USER varchar(12), PNDNADAY varchar(12),
  PNDNFKIND varchar(6), GOODSNO varchar(30), GOODSNOS varchar(40), GOODSNAME varchar(60),
  PNDNQTY INTEGER);
