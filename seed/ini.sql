-- The ini store: <external storage>/CWBuyer/para/ini.sdb, table system.
-- Utilis.getIni(ctx, SECTION, KEY, n) reads slot Tn (n = 9: T1..T9 joined with ","; callers
-- split(",") and index [0..8], so a value row keeps text in its last slot and no slot holds a ",").
-- Rows with SECTION='LABEL', KEYS='<SECTION>/<KEY>' only name the slots (T1..T9) and describe (PS)
-- the setting they belong to; SysSetup shows them.
-- The _IDs below 100 and those the upgrade steps in lib/SQLite.initContentDB update by _ID are
-- fixed by the code: 17, 21, 70-73 (menus), 1102 (SYS/IMEI), 1201, 1203, 1205, 1250, 1300, 1400,
-- 1500, 1550, 1620, 1650, 1680, 1681. Other settings sit beside their label row (label _ID + 1).

CREATE TABLE system(_ID INTEGER PRIMARY KEY, SECTION TEXT, KEYS TEXT,
  T1 TEXT, T2 TEXT, T3 TEXT, T4 TEXT, T5 TEXT, T6 TEXT, T7 TEXT, T8 TEXT, T9 TEXT, PS TEXT);

-- ---------------------------------------------------------------- menus (value rows)
-- StockManage branch menu (DEPT 1 <> DEPT 6), at least 7 names.
INSERT INTO system VALUES(17,'SYS','MAILFROM','門市轉貨單','總倉出貨單','員工自購','盤點','故障品登錄(保留)','門市對帳單(保留)','(保留)','(保留)','(保留)','門市(分店)進貨選單');
-- StockManage head-office menu (DEPT 1 = DEPT 6), 9 names.
INSERT INTO system VALUES(21,'SYS','STOCK','採購參數設定','採購單(新品&追加)','廠商進貨','門市出貨','門市銷貨','員工自購','代碼設定','門市轉貨單','盤點','總倉進貨選單');
-- QPosff long-press menus, 9 names each: settled forms (group 0) and holds (3), pre-orders (1),
-- open forms (2), picture browsing.
INSERT INTO system VALUES(70,'INIH','M_NUMBER','大圖編輯(唯讀)','明細清冊(唯讀)','重返結帳作業','各門市庫存表','追蹤','明細&補印條碼','保留','保留','保留','');
INSERT INTO system VALUES(71,'INIH','M_CATEGORY','大圖編輯','明細清冊','收尾款結帳','各門市庫存表','追蹤','明細&補印條碼','保留','保留','保留','');
INSERT INTO system VALUES(72,'INIH','M_COMPANY','大圖編輯','明細清冊','結帳','各門市庫存表','追蹤','明細&補印條碼','保留','保留','保留','');
INSERT INTO system VALUES(73,'INIH','M_PIC','大圖編輯','明細清冊','重返結帳作業','各門市庫存表','追蹤','明細&補印條碼','保留','保留','保留','');

-- ---------------------------------------------------------------- names
INSERT INTO system VALUES(1010,'LABEL','SYS/PKIND','10廠商進貨','20/21出貨轉貨','30/31銷貨','40/41員工自購','50預購','60留貨','(保留)','(保留)','(保留)','單據種類名稱(依單據種類十位數)');
INSERT INTO system VALUES(1011,'SYS','PKIND','廠商進貨','門市出貨','銷貨','員工自購','預購','留貨','(保留)','(保留)','(保留)','');
INSERT INTO system VALUES(1020,'LABEL','SYS/CKIND','10廠商','20/21門市','30/31會員','40/41員工','(保留)','(保留)','(保留)','(保留)','(保留)','往來對象種類名稱(依種類十位數)');
INSERT INTO system VALUES(1021,'SYS','CKIND','廠商','門市','會員','員工','(保留)','(保留)','(保留)','(保留)','(保留)','');
INSERT INTO system VALUES(1030,'LABEL','SYS/TRADENAME','交易別0','交易別1','交易別2','交易別3','交易別4','交易別5','(保留)','雲端單機旗標ALONE(0)','(保留)','交易別(價格)名稱:外幣/成本/中盤/批發/網購/零售');
INSERT INTO system VALUES(1031,'SYS','TRADENAME','外幣','成本','中盤','批發','網購','零售','(保留)','0','(保留)','');

-- ---------------------------------------------------------------- device, licence
-- Fresh install: slot 1 = 9999999999; MainMenu/AppUtil fill slots 1-6 and 8 from the preferences,
-- slot 7 counts starts (Utilis.reCNT; MainMenu reports when it is a multiple of 66).
INSERT INTO system VALUES(1101,'LABEL','SYS/IMEI','期限碼','註冊碼','註冊MAC','本機MAC','啟用日期','到期日期','使用次數','提醒日期','(保留)','使用期限備份(系統自動寫入,請勿修改)');
INSERT INTO system VALUES(1102,'SYS','IMEI','9999999999','0','0','0','0','0','0','0','0','');

-- ---------------------------------------------------------------- cloud
INSERT INTO system VALUES(1110,'LABEL','SYS/IMPORT','雲端主機位址','雲端帳號UID(網址目錄)','連線模式 0單機 1雲端','FTP帳號','FTP密碼','(保留)','(保留)','(保留)','(保留)','雲端主機設定(單機作業時連線模式為0)');
INSERT INTO system VALUES(1111,'SYS','IMPORT','127.0.0.1','cwbuyer','0','','','0','0','0','0','');
INSERT INTO system VALUES(1120,'LABEL','SYS/YEAR','使用年度','季別','(保留)','資料庫路徑','(保留)','匯出資料夾(廠商/會員檔、圖卡)','匯入匯出資料夾(單據、商品圖)','圖片資料夾(代碼圖、相簿)','(保留)','年度與資料夾設定(路徑以/開頭,位於外部儲存)');
INSERT INTO system VALUES(1121,'SYS','YEAR','2012','3','0','/cwbuyer/data/20123/cwbuyer.sdb','0','/cwbuyer/IMPORT/20123','/cwbuyer/data/20123','/cwbuyer/IMPORT/20123','0','');
INSERT INTO system VALUES(1130,'LABEL','SYS/SEASON','商品下載時間','商品下載旗標','單據下載時間','單據下載旗標','會計/廠商下載時間','會計/廠商下載旗標','會員下載時間','會員下載旗標','(保留)','雲端自動下載的時間戳記(系統自動寫入)');
INSERT INTO system VALUES(1131,'SYS','SEASON','0','0','0','0','0','0','0','0','0','');
INSERT INTO system VALUES(1140,'LABEL','SYS/AUPDATE','商品最後更新','會計最後更新','單據最後更新','預購留貨最後更新','(保留)','廠商最後更新','會員最後更新','(保留)','(保留)','雲端下載的最後更新戳記(系統自動寫入)');
INSERT INTO system VALUES(1141,'SYS','AUPDATE','0','0','0','0','0','0','0','0','0','');
INSERT INTO system VALUES(1150,'LABEL','SYS/ALBUN','國別','類別','顏色','尺寸','定價','成分','洗標','會計科目','定價策略','代碼表雲端更新戳記(系統自動寫入)');
INSERT INTO system VALUES(1151,'SYS','ALBUN','0','0','0','0','0','0','0','0','0','');
INSERT INTO system VALUES(1160,'LABEL','CLOUD/AUTO','商品自動下載(>1啟動)','(保留)','單據自動下載(>0啟動)','(保留)','(保留)','廠商自動下載(>0啟動)','會員自動下載(>0啟動)','(保留)','(保留)','連線模式為1時的自動下載');
INSERT INTO system VALUES(1161,'CLOUD','AUTO','2','0','1','0','0','1','1','0','0','');

-- ---------------------------------------------------------------- store
-- Head office: DEPT 1 = DEPT 6; DEPT 5 = 0 manager.
INSERT INTO system VALUES(1201,'LABEL','SYS/DEPT','門市代號','機台代號','門市名稱','最低折數(%)','權限 0管理者 1店員','總倉代號(與門市代號相同為總倉)','總倉名稱','實體鍵盤 0無 1有','開單時優先搜尋0貨號1來源編號2貨號+直銷  ','門市與機台設定');
INSERT INTO system VALUES(1202,'SYS','DEPT','A','1','總店','10','0','A','總店','0','0','');
-- 1204: not used.
INSERT INTO system VALUES(1203,'LABEL','SYS/DEV','收據尾註一','收據尾註二','收據尾註三','收據尾註四','請輸入條碼四IP位址(192.168.x.97)','請輸入條碼四Port(9103)','指定開單日期 0不指定 1指定','指定的開單日期(yyyy-MM-dd)','(保留)','收據尾註,條碼四,開單日期');
INSERT INTO system VALUES(1205,'SYS','DEV','謝謝光臨','','','','127.0.0.1','9103','0','2012-01-01','0','');
INSERT INTO system VALUES(1250,'LABEL','SYS/BACKOUT','0批發1零售','建立新品 預設 0分色尺寸 1不分色尺寸','(保留)','(保留)','(保留)','(保留)','各門市會員是否同步0.同步(1.不同步)','數位相機角度(0)(90)(180)(270)','(0)歷史價 (1)取較小 (2)標準價(指定密碼) ','會員交易別,新品,相機,價格設定');
INSERT INTO system VALUES(1251,'SYS','BACKOUT','1','0','0','0','0','0','0','0','0','');
INSERT INTO system VALUES(1300,'LABEL','USER/COMPANY','公司名稱','副標題(網址)','地址','電話','傳真','匯入檔資料夾','匯入檔資料夾 0年度資料夾 1上欄','出單長度(0不出列印選單)','出單0不印 1.(60)印名稱 2.(60)印LOGO 3(80)印LOGO 4(80)單等長 5-6(100) 9印A4單','公司資料與出單格式');
INSERT INTO system VALUES(1301,'USER','COMPANY','我的商店','','','','','/cwbuyer/data/20123','0','2400','1','');
INSERT INTO system VALUES(1400,'LABEL','QRP/5X2QR','折數一','折數二','折數三','折數四','折數五','折數六','折數七','折數八','折數九','常用折數設定');
INSERT INTO system VALUES(1401,'QRP','5X2QR','100','95','90','85','80','75','70','60','50','');
INSERT INTO system VALUES(1500,'LABEL','QRP/6X3QR','交易備註一','交易備註二','交易備註三','交易備註四','交易備註五','交易備註六','交易備註七','交易備註八','交易備註九','交易時,常用的備註詞彙');
INSERT INTO system VALUES(1501,'QRP','6X3QR','現場交易','宅配','貨運','郵寄','自取','門市取貨','店到店','快遞','其他','');
-- Printers and cash drawer: local stand-ins only.
INSERT INTO system VALUES(1550,'LABEL','SYS/BAR_IP','條碼機種類:1GODEX','條碼機設定IP(198)','條碼機設定PORT(9101)','出貨單列印指定IP(199)','出貨單列印指定PORT(9102)','錢櫃控制指定IP(232)','錢櫃控制指定PORT(9600)','條碼機印製排數','熱感列印:0.大明細1.小明細2.大主貨3.小主貨4.來源明細5.來源主貨','條碼機的相關設定,及錢櫃設定等');
INSERT INTO system VALUES(1551,'SYS','BAR_IP','1','127.0.0.1','9101','127.0.0.1','9102','127.0.0.1','9600','1','0','');
INSERT INTO system VALUES(1620,'LABEL','SYS/DATA_SEND','0.採購雲端輸出選項1.預設雲端','(保留)','(保留)','0.輸出品名1.輸出備註(出圖預設品名)','0.輸出貨號1.輸出來源(條碼預設貨號)','0.輸出貨號1.輸出來源(訂購出圖貨號)','交易優先拜訪0.單據1.採購單','網頁上架 7預設上架 0不上架','採購單顯示為0.品名1.備註','採購與輸出設定');
INSERT INTO system VALUES(1621,'SYS','DATA_SEND','0','0','0','0','0','0','0','0','0','');
INSERT INTO system VALUES(1650,'LABEL','SYS/DEPT_SEND','0.門市同進貨輸出1.不詢問','(總倉)電子郵件','(採購)電子郵件','門市業績(0本地端)(1雲端)','折數是否隱藏 0不隱藏 1要隱藏','預購留貨算應收帳款(0不計)(1要計)(2全不計)','年度謄檔0不啟動 1啟動','雲端預購留貨0不啟動 1.啟動','0.建新品不馬上存入 1.即時存入伺服器','門市結帳設定&門市業績統計方式');
INSERT INTO system VALUES(1651,'SYS','DEPT_SEND','0','','','0','0','0','0','0','0','');
INSERT INTO system VALUES(1680,'LABEL','SYS/SDB','(保留)','(保留)','(保留)','(保留)','採購單的排序 0.依輸入順序(預設) 1.依貨號 2.依來源編號','0.賣價=定價策略 1.賣價=定價策略+管銷 2.公式','0.整數 1.小數23位','0.原價 1.無條件捨去 5.四捨五入法 9.無條件進入法','(成本*)中盤價:批價 (批價*)網購價:零售','商品定價與小數設定');
INSERT INTO system VALUES(1681,'SYS','SDB','0','0','0','0','0','0','0','0','1:1:1:1','');
INSERT INTO system VALUES(1700,'LABEL','HOST/MAXITEM','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','圖片選貨最多顯示筆數(依單據種類十位數)');
INSERT INTO system VALUES(1701,'HOST','MAXITEM','200','200','200','200','200','200','200','200','200','');

-- ---------------------------------------------------------------- form defaults by kind
-- Slot n = form kind / 10: 1 supplier purchase, 2 shipment/transfer, 3 sale, 4 staff purchase.
INSERT INTO system VALUES(1800,'LABEL','INIH/USER','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','開單預設往來對象編號(不存在時自動建立)');
INSERT INTO system VALUES(1801,'INIH','USER','K001','S001','C001','E001','0','0','0','0','0','');
INSERT INTO system VALUES(1802,'LABEL','INIH/USERNAME','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','開單預設往來對象名稱');
INSERT INTO system VALUES(1803,'INIH','USERNAME','預設廠商','預設門市','一般客戶','預設員工','(保留)','(保留)','(保留)','(保留)','(保留)','');
INSERT INTO system VALUES(1804,'LABEL','INIH/USERTRADE','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','開單預設交易別(0外幣1成本2中盤3批發4網購5零售)');
INSERT INTO system VALUES(1805,'INIH','USERTRADE','1','3','5','2','0','0','0','0','0','');
INSERT INTO system VALUES(1806,'LABEL','INIH/EMPID','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','開單預設經手人編號');
INSERT INTO system VALUES(1807,'INIH','EMPID','001','001','001','001','0','0','0','0','0','');
INSERT INTO system VALUES(1808,'LABEL','INIH/EMPNAME','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','開單預設經手人名稱');
INSERT INTO system VALUES(1809,'INIH','EMPNAME','經手人','經手人','經手人','經手人','(保留)','(保留)','(保留)','(保留)','(保留)','');
INSERT INTO system VALUES(1810,'LABEL','INIH/BANK','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','開單預設帳號');
INSERT INTO system VALUES(1811,'INIH','BANK','0','0','0','0','0','0','0','0','0','');
INSERT INTO system VALUES(1812,'LABEL','INIH/BANKRATE','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','開單預設匯率');
INSERT INTO system VALUES(1813,'INIH','BANKRATE','1','1','1','1','1','1','1','1','1','');
INSERT INTO system VALUES(1814,'LABEL','INIH/DISBTN1','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','單量/大宗鍵名稱(隨切換寫入)');
INSERT INTO system VALUES(1815,'INIH','DISBTN1','單量','單量','單量','單量','單量','單量','單量','單量','單量','');
INSERT INTO system VALUES(1816,'LABEL','INIH/DISBTN2','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','送貨查詢鍵名稱');
INSERT INTO system VALUES(1817,'INIH','DISBTN2','送貨查詢','送貨查詢','送貨查詢','送貨查詢','送貨查詢','送貨查詢','送貨查詢','送貨查詢','送貨查詢','');
INSERT INTO system VALUES(1818,'LABEL','INIH/DISBTN3','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','標準/歷史價鍵名稱');
INSERT INTO system VALUES(1819,'INIH','DISBTN3','標準','標準','標準','標準','標準','標準','標準','標準','標準','');
INSERT INTO system VALUES(1820,'LABEL','INIH/DISBTN5','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','正向(+)數量鍵名稱');
INSERT INTO system VALUES(1821,'INIH','DISBTN5','進貨','出貨','銷貨','購買','(保留)','(保留)','(保留)','(保留)','(保留)','');
INSERT INTO system VALUES(1822,'LABEL','INIH/DISBTN5M','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','反向(-)數量鍵名稱');
INSERT INTO system VALUES(1823,'INIH','DISBTN5M','退貨','退回','退貨','退貨','(保留)','(保留)','(保留)','(保留)','(保留)','');
INSERT INTO system VALUES(1824,'LABEL','INIH/DISBTN6','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','開單預設折數(%)');
INSERT INTO system VALUES(1825,'INIH','DISBTN6','100','100','100','100','100','100','100','100','100','');
INSERT INTO system VALUES(1826,'LABEL','INIH/SW_UNIT','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','(保留)','(保留)','(保留)','數量模式 0大宗 1單量(隨切換寫入)');
INSERT INTO system VALUES(1827,'INIH','SW_UNIT','1','1','1','1','1','1','1','1','1','');
INSERT INTO system VALUES(1828,'LABEL','INIH/QHIS','10廠商進貨','20出貨','30銷貨','40員工自購','(保留)','(保留)','採購單下傳日期(庫存分析起日)','出貨單下傳日期(庫存分析迄日)','(保留)','圖片選貨價格 0標準 1歷史,及下傳日期');
INSERT INTO system VALUES(1829,'INIH','QHIS','0','0','0','0','0','0','2012/01/01','2012/01/01','0','');
INSERT INTO system VALUES(1830,'LABEL','INIH/BTN_SEARCH','(保留)','(保留)','(保留)','(保留)','(保留)','(保留)','(保留)','(保留)','(保留)','查詢模式按鍵(保留)');
INSERT INTO system VALUES(1831,'INIH','BTN_SEARCH','0','0','0','0','0','0','0','0','0','');
