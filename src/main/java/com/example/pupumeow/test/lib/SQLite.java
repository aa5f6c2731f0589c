/*
 * Opens or creates a SQLite file on external storage and upgrades any file at version 22 or above
 * to version 55. It does this through a fall-through switch on the stored user_version. Each step
 * may edit local rows, rewrite label rows in a separate ini.sdb file, or create tables and
 * indexes. When the SYS/IMPORT setting at index 3 equals 1, a step may also copy server scripts
 * between FTP hosts through ftpSendServer and start background cloud posts. An instance holds one
 * open SQLiteDatabase, which the constructor opens and close releases. All other members are
 * static and work on whatever database they are given: the create methods issue CREATE TABLE IF
 * NOT EXISTS statements and the init methods insert fixed starter rows. The version number is
 * written as soon as each step's main work is done, so an interrupted upgrade resumes at the first
 * step not yet recorded.
 */
package com.example.pupumeow.test.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the one database handle an instance owns; the static members need no instance and take the
 * database as a parameter, and several of them are chained together by the upgrade switch in
 * initContentDB.
 */
public class SQLite {
    /**
     * Null until createContentDB opens the file and null again after close; createContentDB tests
     * it so that a handle already held is not opened a second time.
     */
    private SQLiteDatabase myDatabase = null;// 建立資料庫的物件

    /**
     * Opening happens in the constructor, so a new instance is ready to use as soon as it is
     * built, or holds null if opening failed; the same upgrade pass runs here as on any later
     * createContentDB call.
     */
    public SQLite(Context cnt, String DBFileName) {
        createContentDB(cnt, DBFileName);
    }

    // 建立 / 打開資料庫
    public void createContentDB(Context cnt,String DBFileName) {
        // The name is appended to the external storage root with no separator added, so DBFileName
        // must begin with one: "/data.sdb" gives "<root>/data.sdb", whereas "data.sdb" would give
        // "<root>data.sdb", a different path beside the root folder.
        String mDBPath =Environment.getExternalStorageDirectory().getAbsolutePath() + DBFileName;
        // 打開資料庫
        if (myDatabase == null) {
            // CREATE_IF_NECESSARY turns a missing file into a new empty database; any failure,
            // such as an unwritable path, is logged under the "Sales" tag and leaves myDatabase
            // null, so nothing more happens in this call.
            try {
                myDatabase = SQLiteDatabase.openDatabase(mDBPath, null,SQLiteDatabase.CREATE_IF_NECESSARY);
            } catch (Exception e) {
                Log.e("Sales", "ERROR: " + e.getMessage());
            }
        }
        // 資料庫初始化
        if (myDatabase != null) {
            // Runs on every call, not only right after a fresh open, so calling createContentDB
            // again re-enters the upgrade; once the stored version reaches 55, initContentDB
            // returns at its first check. Exceptions thrown by the upgrade steps are not caught
            // here and reach the caller.
            initContentDB(myDatabase, cnt);
        }
    }
    // 關閉資料庫
    public void close() {
        // Only a held handle is closed, and resetting the field to null lets a later
        // createContentDB open the file again; if close throws, the exception is swallowed before
        // the reset, so the field keeps its old reference.
        if (myDatabase != null) {
            try {
                myDatabase.close();// Close database, if open
                myDatabase = null;
            } catch (Exception localException) {
            }
        }
    }
    /**
     * Brings db forward one version step at a time. db.getVersion reads SQLite's user_version,
     * which is 0 for a newly created file. The switch has no break between steps, so entering at
     * the stored version runs that step and every later one down to case 54, and each step writes
     * the next number as soon as its own work is done. An exception outside the case 22 try leaves
     * the file at the last number written, so the next open resumes at the unfinished step.
     */
    public static void initContentDB(SQLiteDatabase db, Context cnt) {
        final int version = db.getVersion();
        // A fully upgraded file stops here without entering the switch.
        if (version >=55 ) return;
        // Only stored versions 22 to 54 have a case; a file at 0 to 21, including one just
        // created, reaches default and returns with nothing changed and no version written.
        switch (version) {
            case 22: //資料庫版本22,準備進入 23
                try {
                    // Label rows in the system table of a separate settings file,
                    // cwbuyer/para/ini.sdb under external storage, are rewritten first;
                    // openOrCreateDatabase creates that file empty if it is missing, in which case
                    // the first update throws because there is no system table.
                    File filedir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/ini.sdb");
                    SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(filedir, null);
                    // The inner try/finally closes db1 even when one of the updates throws; the
                    // exception still reaches the outer catch, where the version is still 22, so
                    // the method returns and the whole step is retried on the next open.
                    try {
                    // Each statement replaces the caption fields T1 to T9 and PS of one row chosen
                    // by _ID; an _ID that is not present raises no error, because an UPDATE that
                    // matches no row is not a failure.
                    db1.execSQL("update system set T1='門市轉貨單',T2='總倉出貨單',T3='員工自購',T4='盤點',T5='故障品登錄(保留)',T6='門市對帳單(保留)',T7='(保留)',T8='(保留)',T9='(保留)',PS='' where _ID=17");
                    db1.execSQL("update system set T1='大圖編輯(唯讀)',T2='明細清冊(唯讀)',T3='重返結帳作業',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=70");
                    db1.execSQL("update system set T1='大圖編輯',T2='明細清冊',T3='重返結帳作業',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=73");
                    db1.execSQL("update system set T1='大圖編輯',T2='明細清冊',T3='收尾款結帳',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=71");
                    db1.execSQL("update system set T1='大圖編輯',T2='明細清冊',T3='結帳',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=72");
                    db1.execSQL("update system set T1='採購參數設定',T2='採購單(新品&追加)',T3='廠商進貨',T4='門市出貨',T5='門市銷貨',T6='員工自購',T7='代碼設定',T8='門市轉貨單',T9='盤點',PS='' where _ID=21");
                    db1.execSQL("update system set T1='折數一',T2='折數二',T3='折數三',T4='折數四',T5='折數五',T6='折數六',T7='折數七',T8='折數八',T9='折數九',PS='常用折數設定' where _ID=1400");
                    db1.execSQL("update system set T1='條碼機種類:1GODEX',T2='條碼機設定IP(198)',T3='條碼機設定PORT(9101)',T4='出貨單列印指定IP(199)',T5='出貨單列印指定PORT(9102)',T6='錢櫃控制指定IP(232)',T7='錢櫃控制指定PORT(9600)',T8='條碼機印製排數',T9='熱感列印:0.大明細1.小明細2.大主貨3.小主貨4.來源明細5.來源主貨',PS='條碼機的相關設定,及錢櫃設定等' where _ID=1550");
                    // Only T9 changes for rows 1300 and 1201, so their other caption fields keep
                    // whatever they held before.
                    db1.execSQL("update system set T9='出單0不印 1.(60)印名稱 2.(60)印LOGO 3(80)印LOGO 4(80)單等長 5-6(100) 9印A4單' where _ID=1300");
                    db1.execSQL("update system set T9='開單時優先搜尋0貨號1來源編號2貨號+直銷  ' where _ID=1201");
                    db1.execSQL("update system set T1='0批發1零售',T7='各門市會員是否同步0.同步(1.不同步)',T8='數位相機角度(0)(90)(180)(270)',T9='(0)歷史價 (1)取較小 (2)標準價(指定密碼) ' where _ID=1250");
                    db1.execSQL("update system set T1='0.採購雲端輸出選項1.預設雲端',T4='0.輸出品名1.輸出備註(出圖預設品名)',T5='0.輸出貨號1.輸出來源(條碼預設貨號)',T6='0.輸出貨號1.輸出來源(訂購出圖貨號)',T7='交易優先拜訪0.單據1.採購單',T8='網頁上架 7預設上架 0不上架',T9='採購單顯示為0.品名1.備註'  where _ID=1620");
                    db1.execSQL("update system set T1='0.門市同進貨輸出1.不詢問',T2='(總倉)電子郵件',T3='(採購)電子郵件',T4='門市業績(0本地端)(1雲端)',T5='折數是否隱藏 0不隱藏 1要隱藏',T6='預購留貨算應收帳款(0不計)(1要計)(2全不計)',T7='年度謄檔0不啟動 1啟動',T8='雲端預購留貨0不啟動 1.啟動',T9='0.建新品不馬上存入 1.即時存入伺服器',PS='門市結帳設定&門市業績統計方式' where _ID=1650");
                    db1.execSQL("update system set T3='預購' where _ID=52");
                    db1.execSQL("update system set T1='交易備註一',T2='交易備註二',T3='交易備註三',T4='交易備註四',T5='交易備註五',T6='交易備註六',T7='交易備註七',T8='交易備註八',T9='交易備註九',PS='交易時,常用的備註詞彙' where _ID=1500");
                    db1.execSQL("update system set T6='0.賣價=定價策略 1.賣價=定價策略+管銷 2.公式',T7='0.整數 1.小數23位',T8='0.原價 1.無條件捨去 5.四捨五入法 9.無條件進入法',T9='(成本*)中盤價:批價 (批價*)網購價:零售' where _ID=1680");
                    } finally { db1.close(); }//更新完要關閉

                    // Numeric country codes stored as text in qitems are replaced by country
                    // names; a code with no statement here, or a value that already holds a name,
                    // is left as it is.
                    db.execSQL("UPDATE qitems SET COUNTRY='台灣' WHERE COUNTRY='1'");
                    db.execSQL("UPDATE qitems SET COUNTRY='中國' WHERE COUNTRY='2'");
                    db.execSQL("UPDATE qitems SET COUNTRY='韓國' WHERE COUNTRY='3'");
                    db.execSQL("UPDATE qitems SET COUNTRY='日本' WHERE COUNTRY='4'");
                    db.execSQL("UPDATE qitems SET COUNTRY='泰國' WHERE COUNTRY='6'");
                    // NULL quantities in UNIT10 to UNIT40 become 0, so sums and comparisons over
                    // these columns see a number instead of the NULL that SQLite would carry
                    // through arithmetic.
                    db.execSQL("UPDATE qitems SET UNIT10=0 WHERE UNIT10 isnull");
                    db.execSQL("UPDATE qitems SET UNIT20=0 WHERE UNIT20 isnull");
                    db.execSQL("UPDATE qitems SET UNIT30=0 WHERE UNIT30 isnull");
                    db.execSQL("UPDATE qitems SET UNIT40=0 WHERE UNIT40 isnull");
                    // TR becomes 'Y0' in three cases: when it is NULL, when it sorts below a
                    // single space (the empty string does, since '' < ' ' in SQLite text order),
                    // or when it equals the row's own QKIND. For example, a row with TR='' and a
                    // row with TR='A1', QKIND='A1' both end up as 'Y0'.
                    db.execSQL("UPDATE qitems SET TR='Y0' WHERE TR isnull or TR<' ' or TR=QKIND");
                    // The text columns of qitems, qdetail and qhead are given empty-string
                    // defaults in place of NULL, except qhead ISLIST, which defaults to 'N'.
                    db.execSQL("UPDATE qitems SET FINEDATE='' WHERE FINEDATE isnull ");
                    db.execSQL("UPDATE qitems SET PS='' WHERE PS isnull ");
                    db.execSQL("UPDATE qdetail SET UNIT='1' WHERE UNIT isnull ");
                    db.execSQL("UPDATE qdetail SET PS='' WHERE PS isnull");
                    db.execSQL("UPDATE qhead SET ORDDATE='' WHERE ORDDATE isnull");
                    db.execSQL("UPDATE qhead SET FINEDATE='' WHERE FINEDATE isnull");
                    db.execSQL("UPDATE qhead SET PS='' WHERE PS isnull");
                    db.execSQL("UPDATE qhead SET PS1='' WHERE PS1 isnull");
                    db.execSQL("UPDATE qhead SET PS2='' WHERE PS2 isnull");
                    db.execSQL("UPDATE qhead SET ISLIST='N' WHERE ISLIST isnull");
                    // The version is written before the uploads below, so a failure during those
                    // uploads neither undoes nor repeats the data fixes above.
                    db.setVersion(23);//資料庫版本23

                    //----------------------------------------------------//
                    if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                        // Uploads run only when the IMPORT value at index 3, converted with
                        // Utilis.toInt, equals 1; every later upload block in this switch uses the
                        // same test. Each call stages a file in CWBuyer/para on external storage
                        // by downloading it from the fixed source host, then pushes it to the
                        // configured host under the same remote path.
                        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_auto_hi_n.php";
                        String ftppath = "/aa0_aa1_auto_hi_n.php";
                        ftpSendServer(cnt,fileName,ftppath);

                        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_aa0_hi_update_n.php";
                        ftppath = "/aa1_aa0_hi_update_n.php";
                        ftpSendServer(cnt,fileName,ftppath);

                        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_aa0_batch_qdetail_n.php";
                        ftppath = "/aa1_aa0_batch_qdetail_n.php";
                        ftpSendServer(cnt,fileName,ftppath);

                        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/admin_checkout.php";
                        ftppath = "/web/admin/admin_checkout.php";
                        ftpSendServer(cnt,fileName,ftppath);

                        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/mem_psn.php";
                        ftppath = "/web/member/mem_psn.php";
                        ftpSendServer(cnt,fileName,ftppath);

                        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/msg_message_insert.php";
                        ftppath = "/web/msg/msg_message_insert.php";
                        ftpSendServer(cnt,fileName,ftppath);

                        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/msg_message.js";
                        ftppath = "/web/js/msg_message.js";
                        ftpSendServer(cnt,fileName,ftppath);
                    }
                    //----------------------------------------------------//
                }catch(Exception e){ e.printStackTrace(); if(db.getVersion() < 23) return;}
            // The catch just above returns only while the version is still below 23. A failure
            // after setVersion(23), for instance in one of the upload steps, falls through into
            // this case and the upgrade goes on. Version 23 itself has no work and only advances
            // the number.
            case 23:
                db.setVersion(24);//資料庫版本24
            case 24:
                // initVersion24 makes no flag test of its own, so the test is made here; the two
                // tables below are created whatever the flag says, and IF NOT EXISTS turns a
                // repeat into a no-op.
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    initVersion24(db,cnt);
                }
                // createQacc makes qc_macc and createQMacc makes qmacc; their boolean results are
                // ignored, so the version still advances to 25 if either creation fails.
                createQacc(db); //建立QAcc (雲端上傳會計選項)
                createQMacc(db); //建立QMAcc (雲端上傳會計資料)
                db.setVersion(25);//資料庫版本25
            // The cases that only upload follow one shape: under the IMPORT flag they copy one or
            // more scripts, ignore each result, and then write the next version number. The number
            // therefore advances whether or not the copies worked.
            case 25:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/msg_message.php";
                    String ftppath = "/web/msg/msg_message.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/msg_message_content.php";
                    ftppath = "/web/msg/msg_message_content.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/admin_message.php";
                    ftppath = "/web/admin/admin_message.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/mem_psn.php";
                    ftppath = "/web/member/mem_psn.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(26);//資料庫版本26
            case 26:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_auto_qmacc.php";
                    String ftppath = "/aa0_aa1_auto_qmacc.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_aa0_qmacc_update.php";
                    ftppath = "/aa1_aa0_qmacc_update.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(27);//資料庫版本27
            case 27:
                // The two T5 updates to the ini.sdb system table run on every install, outside the
                // IMPORT test, on a handle opened fresh for this step; if either throws, the
                // exception leaves initContentDB with the version still at 27, so the step is
                // repeated on the next open.
                File filedir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/ini.sdb");
                SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(filedir, null);
                db1.execSQL("update system set T5='採購單的排序 0.依輸入順序(預設) 1.依貨號 2.依來源編號' where _ID=1680");
                db1.execSQL("update system set T5='0' where _ID=1681");
                db1.close();//更新完要關閉

                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/getweb_pic.php";
                    String ftppath = "/getweb_pic.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(28);//資料庫版本28
            case 28:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep06_1.php";
                    String ftppath = "/qrep06_1.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(29);//資料庫版本29
            case 29:
                // This step works on a third file, qmtrio.sdb in the cwbuyer/data/20123 folder
                // under external storage, which is opened or created here and closed before the
                // version advances.
                String qmtrioPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"cwbuyer/data/20123/qmtrio.sdb";
                File filedirBUS = new File(qmtrioPath);
                SQLiteDatabase dbBUS = SQLiteDatabase.openOrCreateDatabase(filedirBUS, null);
                Cursor csp = null;
                try{ //檢查欄位
                    // A one-row query is enough to learn the table's column names, because a
                    // cursor reports them even when the table is empty. getColumnIndex returns -1
                    // for a missing name, and only then is the column added, so rerunning the step
                    // never adds a column twice. Any failure here, such as qpandn not existing in
                    // a newly created file, is swallowed and the step goes on.
                    csp = dbBUS.rawQuery("Select * from qpandn limit 1", null);
                    int n = csp.getColumnIndex("SDT");
                    if (n == -1) dbBUS.execSQL("ALTER TABLE qpandn add COLUMN SDT varchar(12)");
                    n = csp.getColumnIndex("BANKNAME");
                    if (n == -1) dbBUS.execSQL("ALTER TABLE qpandn add COLUMN BANKNAME varchar(12)");
                    n = csp.getColumnIndex("TR");
                    if (n == -1) dbBUS.execSQL("ALTER TABLE qpandn add COLUMN TR varchar(6)"); //Y:雲端上傳 N:已下傳
                }catch(Exception e){}
                finally{
                    // The cursor is closed in finally whether or not the ALTER statements succeed;
                    // the null test covers a rawQuery that threw before csp was assigned.
                    if(csp!=null){
                        try {
                            csp.close();
                        } catch (Exception localException) {

                        }
                    }
                }
                dbBUS.close();

                // Today's date from Utilis.getCurrentDate is stored under INIH/QHIS at indexes 7
                // and 8 before initVersion29 runs; initVersion29 makes its own IMPORT test, so no
                // test is made here.
                Utilis.putIni(cnt,"INIH","QHIS",Utilis.getCurrentDate(),7); //採購單下傳日期
                Utilis.putIni(cnt,"INIH","QHIS",Utilis.getCurrentDate(),8); //出貨單下傳日期
                initVersion29(cnt); //新版本PHP初始化

                db.setVersion(30);//資料庫版本30
            case 30:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qmtrio.php";
                    String ftppath = "/qmtrio.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(31);//資料庫版本31
            // Stored versions 31 through 35 all land on this one body, so a file at 33 runs these
            // two uploads once and then goes on to 36; versions 32 to 35 are never written by this
            // switch.
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qpandngetdat.php";
                    String ftppath = "/qpandngetdat.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep06_1.php";
                    ftppath = "/qrep06_1.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(36);//資料庫版本36
            case 36:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_auto_hi_n.php";
                    String ftppath = "/aa0_aa1_auto_hi_n.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_dn_hi.php";
                    ftppath = "/aa0_aa1_dn_hi.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(37);//資料庫版本37
            case 37:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qpandngetdat.php";
                    String ftppath = "/qpandngetdat.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(38);//資料庫版本38
            case 38:
                // initVersion38 uploads five scripts and starts a cloud post but has no flag test
                // of its own, hence the test here; createPpri makes the local qc_ppri table either
                // way.
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    initVersion38(db,cnt);
                }
                createPpri(db); //建立PPri
                db.setVersion(39);//資料庫版本39
            case 39:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep01_30.php";
                    String ftppath = "/qrep01_30.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep01_3.php";
                    ftppath = "/qrep01_3.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(40);//資料庫版本40
            case 40:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep_today.php";
                    String ftppath = "/qrep_today.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    // initVersion38 runs again at this step, still only under the IMPORT flag, and
                    // the createPpri below repeats the table creation from case 38, which IF NOT
                    // EXISTS turns into a no-op when qc_ppri already exists.
                    initVersion38(db,cnt);
                }
                createPpri(db); //建立PPri
                db.setVersion(41);//資料庫版本41
            case 41:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_30_N.php";
                    String ftppath = "/qdeptrep_30_N.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep_today.php";
                    ftppath = "/qrep_today.php";  //今日業績
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_31_N.php";
                    ftppath = "/qdeptrep_31_N.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_32_N.php";
                    ftppath = "/qdeptrep_32_N.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(42);//資料庫版本42
            case 42:
                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/getweb_bsumreport.php";
                    String ftppath = "/getweb_bsumreport.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(43);//資料庫版本43
            case 43:
                //------更改條碼四IP------
                File filedir9001 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cwbuyer/para/ini.sdb");
                // Two more system rows in ini.sdb are rewritten here regardless of the IMPORT
                // flag: row 1203 gets new caption text in T5 and T6, and row 1205 gets the
                // corresponding values.
                SQLiteDatabase db9001 = SQLiteDatabase.openOrCreateDatabase(filedir9001, null);
                db9001.execSQL("update system set T5='請輸入條碼四IP位址(192.168.x.97)',T6='請輸入條碼四Port(9103)' where _ID=1203");
                db9001.execSQL("update system set T5='192.168.x.97',T6='9103' where _ID=1205");
                db9001.close();//更新完要關閉
                //--------------------

                if(Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1) {
                    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_30_N44.php";
                    String ftppath = "/qdeptrep_30_N44.php";
                    ftpSendServer(cnt,fileName,ftppath);

                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qdeptrep_32_N44.php";
                    ftppath = "/qdeptrep_32_N44.php";
                    ftpSendServer(cnt,fileName,ftppath);
                }
                db.setVersion(44);//資料庫版本44
            case 44:
                // From here on, each step's work sits in an initVersion method and the version is
                // written only when that method returns true. Every shown initVersion method
                // returns true whenever it returns normally. One that throws, as initVersion44 can
                // when an index statement fails, leaves initContentDB with the version unchanged.
                if(initVersion44(db,cnt))  db.setVersion(45);//資料庫版本45
            // Stored versions 45 to 48 share this step; afterwards the number jumps to 49, so 46
            // to 48 are never written here.
            case 45:
            case 46:
            case 47:
            case 48:
                if(initVersion45(db,cnt))  db.setVersion(49);//資料庫版本49
            // Versions 49 to 51 share one step in the same way, and it writes 52 when it finishes.
            case 49:
            case 50:
            case 51:
                if(initVersion49(db,cnt))  db.setVersion(52);//資料庫版本52
            // Case 52 runs initVersion53 and writes 53, and case 53 runs initVersion54 and writes
            // 54, so from this point the method name is one ahead of the case that calls it.
            case 52:
                if(initVersion53(db,cnt))  db.setVersion(53);//資料庫版本53
            case 53:
                if(initVersion54(db,cnt))  db.setVersion(54);//資料庫版本54
            // Version 54 only breaks out of the switch so that the code after it runs; every path
            // that gets past the switch comes through here, because both default and the early
            // return leave the method instead.
            case 54:
                break;
            default:
                return;
        }
        // The last step sits outside the switch and writes 55, after which the check at the top
        // returns on every later call.
        if(initVersion55(db,cnt))  db.setVersion(55);//資料庫版本55
    }
    /**
     * Last upgrade step, run by initContentDB after the switch. With the IMPORT flag at 1, it
     * copies one maintenance script to the configured host. Only when both the download and the
     * upload succeed does it start a thread that posts the SYS/IMPORT index 2 value, under the
     * field name UID, with the integer 27, through DBCloud.sendPostRunnableQC. The thread is not
     * joined, and the method returns true in every case, so version 55 is written even when the
     * flag is off or the copy failed.
     */
    public static boolean initVersion55(SQLiteDatabase db,Context cnt){ //系統維護打開搜尋庫
        if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
            //------
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/cw_maintain_171114.php";
            String ftppath = "/cw_maintain_171114.php";
            if(ftpSendServer(cnt, fileName, ftppath)){
                StringBuffer bfstr=new StringBuffer();
                StringBuffer bfstrF=new StringBuffer();
                bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2)); //會員號碼
                bfstrF.append("UID");
                Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt, bfstr.toString(), bfstrF.toString(),27));
                t.start();
            }
            //------
        }
        return true;
    }

    /**
     * Copies qrephisn.php to the configured host when the IMPORT flag is 1; the result of
     * ftpSendServer is ignored and true is returned either way, so initContentDB always advances
     * to 54 after this call.
     */
    public static boolean initVersion54(SQLiteDatabase db,Context cnt){ //強制更新qrephisn.php
        if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
            //------
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrephisn.php";
            String ftppath = "/qrephisn.php";
            ftpSendServer(cnt, fileName, ftppath);
            //------
        }

        return true;
    }

    /**
     * Under the IMPORT flag, makes two copies. qmtrio.php is copied regardless of outcome, and
     * then a maintenance script is copied whose success alone decides whether a background thread
     * posts the index 2 value as UID with the integer 25. The thread is not joined, and the method
     * returns true whatever happened.
     */
    public static boolean initVersion53(SQLiteDatabase db,Context cnt){ //系統維護打開搜尋庫
        if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
            //------
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qmtrio.php";
            String ftppath = "/qmtrio.php";
            ftpSendServer(cnt, fileName, ftppath);
            //------
            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/cw_maintain_171030.php";
            ftppath = "/cw_maintain_171030.php";
            if(ftpSendServer(cnt, fileName, ftppath)){
                StringBuffer bfstr=new StringBuffer();
                StringBuffer bfstrF=new StringBuffer();
                bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2)); //會員號碼
                bfstrF.append("UID");
                Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt, bfstr.toString(), bfstrF.toString(),25));
                t.start();
            }
        }

        return true;
    }

    /**
     * Copies aa0_aa1_auto_hi_orny_n.php when the IMPORT flag is 1 and returns true regardless, so
     * version 52 is written after it even when the copy failed.
     */
    public static boolean initVersion49(SQLiteDatabase db,Context cnt){ //從TR更新hi,orny
        if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
            //------
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_auto_hi_orny_n.php";
            String ftppath = "/aa0_aa1_auto_hi_orny_n.php";
            ftpSendServer(cnt, fileName, ftppath);
            //------
        }
        return true;
    }

    /**
     * Rewrites T2 of the system row with _ID 1250 in ini.sdb on every run, outside the flag test.
     * Then, under the IMPORT flag, it copies two scripts whose names differ only in the order of
     * aa0 and aa1. An exception from the ini.sdb update escapes before the flag test and leaves
     * the stored version where it was; otherwise the method returns true and the version becomes
     * 49.
     */
    public static boolean initVersion45(SQLiteDatabase db,Context cnt){ //AA1,配色設定
        File filedir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/cwbuyer/para/ini.sdb");
        SQLiteDatabase db1= SQLiteDatabase.openOrCreateDatabase(filedir, null);
        db1.execSQL("update system set T2='建立新品 預設 0分色尺寸 1不分色尺寸' where _ID=1250");
        db1.close();//更新完要關閉

        if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_gvor.php";
            String ftppath = "/aa0_aa1_gvor.php";
            ftpSendServer(cnt, fileName, ftppath);

            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_aa0_gvor.php";
            ftppath = "/aa1_aa0_gvor.php";
            ftpSendServer(cnt, fileName, ftppath);
        }

        return true;
    }

    /**
     * Creates nine indexes: three on qhead (FORMNO, FORMDATE, USER), four on qitems (FORMNO,
     * FORMDATE, GOODSNO, DEPTNO), one on qdetail GOODSNO and one on qcust CUSTNO. IF NOT EXISTS
     * lets the step repeat without error, but a missing table or column makes execSQL throw out of
     * this method.
     */
    public static boolean initVersion44(SQLiteDatabase db,Context cnt){//資料庫建立index加速器
        String SQL = "CREATE INDEX IF NOT EXISTS qheadF ON qhead (FORMNO);";
        db.execSQL(SQL);
        SQL = "CREATE INDEX IF NOT EXISTS qheadM ON qhead (FORMDATE);";
        db.execSQL(SQL);
        SQL = "CREATE INDEX IF NOT EXISTS qheadC ON qhead (USER);";
        db.execSQL(SQL);
        SQL = "CREATE INDEX IF NOT EXISTS qitemsF ON qitems (FORMNO);";
        db.execSQL(SQL);
        SQL = "CREATE INDEX IF NOT EXISTS qitemsM ON qitems (FORMDATE);";
        db.execSQL(SQL);
        SQL = "CREATE INDEX IF NOT EXISTS qitemsG ON qitems (GOODSNO);";
        db.execSQL(SQL);
        SQL = "CREATE INDEX IF NOT EXISTS qitemsD ON qitems (DEPTNO);";
        db.execSQL(SQL);
        SQL = "CREATE INDEX IF NOT EXISTS qdetailG ON qdetail (GOODSNO);";
        db.execSQL(SQL);
        SQL = "CREATE INDEX IF NOT EXISTS qcustC ON qcust (CUSTNO);";
        db.execSQL(SQL);

        // With the flag at 1, a matching script is copied, and only a successful copy is followed
        // by a background post of the index 2 value as UID with the integer 44; a failed copy
        // skips the post, but the method still returns true.
        if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_add44_index.php";
            String ftppath = "/aa1_add44_index.php";
            if(ftpSendServer(cnt, fileName, ftppath)){
                StringBuffer bfstr=new StringBuffer();
                StringBuffer bfstrF=new StringBuffer();
                bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2)); //會員號碼
                bfstrF.append("UID");
                Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt, bfstr.toString(), bfstrF.toString(),44));
                t.start();
            }
        }

        return true;
    }

    /**
     * Copies five scripts and then starts the background post with the integer 29. It makes no
     * IMPORT test and does not check the copy results, so the post starts even if every copy
     * failed; both callers in initContentDB make the flag test first.
     */
    public static boolean initVersion38(SQLiteDatabase db,Context cnt){ //備齊採購單與出貨單
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_addppri_table.php";
        String ftppath = "aa1_addppri_table.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_ppri_download.php";
        ftppath = "/qc_ppri_download.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_ppri_ninsert.php";
        ftppath = "/qc_ppri_ninsert.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/mupdate_yn.php";
        ftppath = "/mupdate_yn.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_each_del.php";
        ftppath = "/qc_each_del.php";
        ftpSendServer(cnt,fileName,ftppath);

        //初始化管銷數據庫
        StringBuffer bfstr=new StringBuffer();
        // The two buffers only build two short strings: the first holds whatever Utilis.getIni
        // returns for SYS/IMPORT index 2, the second holds the literal field name UID; both are
        // handed to the runnable as plain strings.
        StringBuffer bfstrF=new StringBuffer();
        bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2)); //會員號碼
        bfstrF.append("UID");
        // The thread is started and neither joined nor kept, so this method returns true before
        // the post completes and never learns whether it succeeded.
        Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt, bfstr.toString(), bfstrF.toString(),29));
        t.start();
        return true;
    }

    /**
     * Called from case 29 of initContentDB. Under the IMPORT flag, it copies four scripts,
     * ignoring each result, and then starts the background post with the integer 26; with the flag
     * off it does nothing. It returns true either way, and the caller does not read the result.
     */
    public static boolean initVersion29(Context cnt){ //新版本PHP
        if (Utilis.toInt(Utilis.getIni(cnt, "SYS", "IMPORT", 3)) == 1) {
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_pan_update.php";
            String ftppath = "/aa0_aa1_pan_update.php";
            ftpSendServer(cnt, fileName, ftppath);

            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_addpandn_table.php";
            ftppath = "/aa1_addpandn_table.php";
            ftpSendServer(cnt, fileName, ftppath);

            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qpandngetdat.php";
            ftppath = "/qpandngetdat.php";
            ftpSendServer(cnt, fileName, ftppath);

            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qrep08_1.php";
            ftppath = "/qrep08_1.php";
            ftpSendServer(cnt, fileName, ftppath);

            //初始化管銷數據庫
            StringBuffer bfstr=new StringBuffer();
            StringBuffer bfstrF=new StringBuffer();
            bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2)); //會員號碼
            bfstrF.append("UID");
            Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt, bfstr.toString(), bfstrF.toString(),26));
            t.start();
        }

        return true;
    }

    //上傳會計相關PHP並初始化雲端資料庫
    public static boolean initVersion24(SQLiteDatabase db,Context cnt){
        // Called from case 24 only when the IMPORT flag is 1, since the method makes no flag test
        // itself. It copies eighteen scripts one after another, ignoring every result, then starts
        // the background post with the integer 23 and returns true.
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_addmaccs_table.php";
        String ftppath = "aa1_addmaccs_table.php";
        ftpSendServer(cnt,fileName,ftppath);
        //上傳會計科目,自動上傳設定
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa1_aa0_gvo.php";
        ftppath = "/aa1_aa0_gvo.php";
        ftpSendServer(cnt,fileName,ftppath);
        //伺服器會計科目下傳
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/aa0_aa1_gvo.php";
        ftppath = "/aa_aa1_gvo.php";
        ftpSendServer(cnt,fileName,ftppath);
        //更新系統資料庫
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/cw_maintainDB.php";
        ftppath = "/cw_maintainDB.php";
        ftpSendServer(cnt,fileName,ftppath);
        //------請在資料庫上傳完成後上傳-------------
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_macc_download.php";
        ftppath = "/qc_macc_download.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_macc_ninsert.php";
        ftppath = "/qc_macc_ninsert.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/mupdate_yn.php";
        ftppath = "/mupdate_yn.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/update_yn.php";
        ftppath = "/update_yn.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_each_del.php";
        ftppath = "/qc_each_del.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_country_ninsert.php";
        ftppath = "/qc_country_ninsert.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_color_ninsert.php";
        ftppath = "/qc_color_ninsert.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_type_ninsert.php";
        ftppath = "/qc_type_ninsert.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_size_ninsert.php";
        ftppath = "/qc_size_ninsert.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_defpri_ninsert.php";
        ftppath = "/qc_defpri_ninsert.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_wash_ninsert.php";
        ftppath = "/qc_wash_ninsert.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/qc_quality_ninsert.php";
        ftppath = "/qc_quality_ninsert.php";
        ftpSendServer(cnt,fileName,ftppath);

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/getweb_bsum.php";
        ftppath = "/getweb_bsum.php";
        ftpSendServer(cnt,fileName,ftppath);
        //-----------
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/para/getweb_prod.php";
        ftppath = "/getweb_prod.php";
        ftpSendServer(cnt,fileName,ftppath);

        //初始化管銷數據庫
        StringBuffer bfstr=new StringBuffer();
        StringBuffer bfstrF=new StringBuffer();
        bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2)); //會員號碼
        bfstrF.append("UID");
        Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt, bfstr.toString(), bfstrF.toString(),23));
        t.start();

        return true;
    }

    //---快速上傳: 先從來源主機下載檔案,再上傳到設定的主機
    public static boolean ftpSendServer(Context cnt,String fileName,String ftppath){
        // Copies one server file from a fixed source FTP host to the host configured in settings,
        // staging it in the local file. The download uses port 21 and fixed credentials, and
        // writes the content at ftppath into the file. Only when the download reports success does
        // the upload run: to the host at SYS/IMPORT index 1, port 21, with the user and password
        // from indexes 4 and 5, and to the same remote path. For example,
        // ".../CWBuyer/para/qrep06_1.php" with "/qrep06_1.php" lands at /qrep06_1.php on the
        // configured host.
        File file = new File(fileName);
        // Starts false, so an IOException thrown by the download before any assignment still
        // yields false; only an IOException is caught, and any other exception passes to the
        // caller.
        boolean f=false; //上傳是否成功
        try {
            f=DBCloud.ftpDownloadAndSaveFile(cnt, "ftp.example", 21, "FTP_USER", "FTP_PASSWORD", ftppath, file);
            // The test on the download result keeps a failed download from being pushed to the
            // configured host, and the returned value is true only when both transfers report
            // success.
            if(f) f=DBCloud.ftpUpdateFile(cnt,Utilis.getIni(cnt, "SYS", "IMPORT", 1), 21, Utilis.getIni(cnt, "SYS", "IMPORT", 4), Utilis.getIni(cnt, "SYS", "IMPORT", 5), ftppath, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }


    //-----------------------------------------// 建立資料庫表格
    // 建立商品主檔
    public static  boolean createQmtrm(SQLiteDatabase db) {
        // Creates qmtrm, a goods table keyed by the autoincrementing MID, with descriptive, batch,
        // cost and price columns P0 to P5. Because of IF NOT EXISTS, an existing table is left as
        // it is even when its columns differ from this list. Like every create method below, it
        // returns true on success and returns false after logging an SQLException; the log tag
        // varies from method to method.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qmtrm("
                + "TR varchar(2),"
                + "MID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SUPPLY varchar(10),"//登入帳號
                + "COUNTRY varchar(20),"//廠商來源國別
                + "SOURCENO varchar(20),"//大陸業者料號
                + "GOODSNO varchar(20),"//商品主檔(貨號)
                + "GOODSTYPE varchar(20),"//衣物種類
                + "GOODSNAME varchar(30),"//商品中文(品名)
                + "UNIT1 varchar(6),"//數量單位
                + "UNIT2 varchar(6),"//重量單位
                + "UNIT double,"//每單位
                + "BATCH varchar(10),"//商品批號
                + "BILL double,"//當批台幣
                + "BILLRATE double,"//當批匯率
                + "ADDCOST double,"//管銷
                + "P0 double,"//零售
                + "P1 double,"//批發
                + "P2 double,"//內購
                + "P3 double,"//網購
                + "P4 double,"//國際
                + "P5 double,"//當地
                + "SEASON varchar(6),"//季節
                + "PS varchar(512),"//特別注意事項及備註
                + "COLORS varchar(64),"//顏色
                + "CREATEDATETIME datetime,"
                + "STATE varchar(1),"//狀態
                + "PIC TEXT,"
                + "PICTURE TEXT,"
                + "QUALITY_ID int(11),"
                + "WASH_ID int(11))";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立採購單檔
    public static  boolean createQDetail (SQLiteDatabase db) {
        // Creates qdetail, which repeats the qmtrm columns except COLORS. It adds colour code,
        // colour and size text, serialized INLIST text, and the in, out, sales, stock and order
        // quantity columns; case 22 of initContentDB later fills NULL UNIT and PS values in this
        // table.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qdetail("
                + "TR varchar(2),"
                + "MID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SUPPLY varchar(10),"//登入帳號
                + "COUNTRY varchar(20),"//廠商來源國別
                + "SOURCENO varchar(20),"//大陸業者料號
                + "GOODSNO varchar(20),"//商品主檔(貨號)
                + "GOODSTYPE varchar(20),"//衣物種類
                + "GOODSNAME varchar(30),"//商品中文(品名)
                + "UNIT1 varchar(6),"//數量單位
                + "UNIT2 varchar(6),"//重量單位
                + "UNIT double,"//每單位
                + "BATCH varchar(10),"//商品批號
                + "BILL double,"//當批台幣
                + "BILLRATE double,"//當批匯率
                + "ADDCOST double,"//管銷
                + "P0 double,"//零售
                + "P1 double,"//批發
                + "P2 double,"//內購
                + "P3 double,"//網購
                + "P4 double,"//國際
                + "P5 double,"//當地
                + "SEASON varchar(6),"//季節
                + "PS varchar(512),"//特別注意事項及備註
                + "CREATEDATETIME datetime,"
                + "STATE varchar(1),"//狀態
                + "PIC TEXT,"
                + "PICTURE TEXT,"
                + "QUALITY_ID int(11),"
                + "WASH_ID int(11),"
                + "COLORNO varchar(256),"//顏色編號
                + "COLOR varchar(256),"//顏色說明
                + "SIZE varchar(256),"//尺寸
                + "INLIST TEXT,"//序列化資料
                + "IMPO double,"//入庫量
                + "IMPOS double,"//入庫小計
                + "OUTPO double,"//出庫量
                + "OUTPOS double,"//出庫小計
                + "SPOS double,"//銷售量
                + "SPOSS double,"//銷售小計
                + "IM_OUTSTK double,"//實際庫存
                + "IM_POSSTK double,"//虛擬庫存
                + "ORD double)";//訂單量
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立帳戶檔
    public static  boolean createAccount(SQLiteDatabase db){
        // Creates account, the table that initAccount fills; _id is the lower-case autoincrement
        // key, accrate and accnote are TEXT, and accmoney, accsort, accpic and accinit are
        // integers.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS account("
                +"_id INTEGER primary key autoincrement,"
                + "acctext text,"//幣別名稱
                + "accrate TEXT,"//匯率
                + "accnote TEXT,"//匯率註釋
                + "accmoney INTEGER,"//現金高
                + "accsort INTEGER," //排序
                + "accpic INTEGER," //picture 圖片1.現金 2.卡2 3.icard 4.銀行 5.暫付 6.庫存 7.綜合)
                + "accinit INTEGER)"; //系統自建帳

        try {
            db.execSQL(strCreateTagTable);
            return true;
        }catch(SQLException e){
            String TAG_NAME="Sales";
            String ErrorMessage=e.getMessage();
            Log.e(TAG_NAME, "ERROR: "+ErrorMessage);
            return false;
        }
    }
    // 建立商品色碼尺寸檔
    public static  boolean createQmtrs(SQLiteDatabase db) {
        // Creates qmtrs, keyed by MID, which holds goods numbers and colour and size columns
        // beside the same in, out, sales, stock and order quantity columns as qdetail.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qmtrs("
                + "TR varchar(2),"
                + "MID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ID varchar(10),"
                + "GOODSNO varchar(20),"//商品主檔
                + "GOODSNOS varchar(20),"//廠商商品主檔
                + "COLORNO varchar(2),"//顏色代碼
                + "COLOR varchar(10),"//顏色
                + "SIZE varchar(6),"//尺寸
                + "IMPO double,"//入庫量
                + "IMPOS varchar(10),"//入庫小計
                + "OUTPO double,"
                + "OUTPOS double,"
                + "SPOS double,"//銷售
                + "SPOSS double,"//銷售小計
                + "IM_OUTSTK double,"//實際庫存
                + "IM_POSSTK double,"//虛擬庫存
                + "ORD double,"//訂單量
                + "STATE varchar(1),"//狀態
                + "CREATEDATETIME datetime)";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立訂單頭檔
    public static  boolean createQHead(SQLiteDatabase db) {
        // Creates qhead, which declares no primary key: ID is a plain INTEGER and FORMNO is not
        // unique, so the table itself does not reject repeated rows. Case 22 fills NULL text
        // columns here, and initVersion44 indexes FORMNO, FORMDATE and USER.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qhead("
                + "TR varchar(2),"
                + "ID INTEGER,"
                + "QKIND varchar(6),"
                + "FORMNO varchar(10),"//單號
                + "HANDNO varchar(10),"//手開單號
                + "FORMDATE varchar(10),"//單據日期
                + "CREATEDATETIME datetime,"//創立時間
                + "ISCONFIRM varchar(1),"//帳本是否完成
                + "ISCHECK varchar(1),"//是否對帳
                + "ISLIST varchar(1),"//上傳列印註記
                + "EMPID varchar(3),"//業務員代號
                + "EMPNAME varchar(10),"//業務員名稱
                + "USER varchar(10),"//客戶帳號
                + "USERNAME varchar(20),"//客戶名稱
                + "TRADETYPE varchar(1),"//交易型態 0.廠商 1.客戶
                + "DEPTNO varchar(8),"//門市(廠商
                + "ORDCASH double,"//訂金
                + "ORDCARD double,"//
                + "CASH double,"//現金
                + "CARD double,"//卡
                + "ATOT double,"//應收
                + "ORDDATE varchar(10),"//下訂日期
                + "FINEDATE varchar(10),"//到貨日期or取貨日期or出貨日期
                + "ASUM double,"//原幣總額
                + "BSUM double,"//台幣總額
                + "BILLRATE double,"//匯率
                + "COSTS double,"//成本金額
                + "TURESUM double,"//銷貨成本
                + "DISMONEY double,"
                + "BANKNO varchar(20),"//銀行帳號
                + "BANKNAME varchar(20))";//銀行名稱
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立訂單內容檔
    public static  boolean createQItems(SQLiteDatabase db) {
        // Creates qitems, which has the same leading document columns as qhead plus per-line
        // goods, unit, price, discount, rate and subtotal columns; like qhead it declares no key,
        // and initVersion44 indexes FORMNO, FORMDATE, GOODSNO and DEPTNO.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qitems("
                + "TR varchar(2),"
                + "ID INTEGER,"
                + "QKIND varchar(6),"
                + "FORMNO varchar(10),"//單號
                + "HANDNO varchar(10),"//手開單號
                + "FORMDATE varchar(10),"//單據日期
                + "CREATEDATETIME datetime,"//創立時間
                + "ISCONFIRM varchar(1),"//帳本是否完成
                + "ISCHECK varchar(1),"//是否對帳
                + "EMPID varchar(3),"//業務員代號
                + "EMPNAME varchar(10),"//業務員名稱
                + "USER varchar(10),"//客戶帳號
                + "USERNAME varchar(20),"//客戶名稱
                + "TRADETYPE varchar(1),"//交易型態 0.廠商 1.客戶
                + "DEPTNO varchar(8),"//門市(廠商
                + "GOODSNO varchar(20),"//商品主檔(貨號)
                + "GOODSNOS varchar(20),"//商品主檔(來源編號)
                + "SOURCENO varchar(20),"//大陸業者料號
                + "UNIT1 varchar(6),"//數量單位
                + "UNIT2 varchar(6),"//重量單位
                + "UNIT double,"//每單位
                + "UNITPRICE double,"//單價
                + "DISCOUNT double,"//折數
                + "ACOST double,"//管銷成本
                + "RATE double,"//匯率
                + "RATEPRICE double,"//台幣
                + "REALSUM double,"//原幣小計
                + "SUBPRICE double,"//台幣小計
                + "P0 double,"//零售
                + "P1 double,"//批發
                + "P2 double,"//內購
                + "P3 double,"//網購
                + "P4 double,"//國際
                + "P5 double,"//當地
                + "COLOR varchar(6),"
                + "SIZE varchar(6),"
                + "ORDDATE varchar(10),"//下訂日期
                + "FINEDATE varchar(10))";//到貨日期or取貨日期or出貨日期
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }

    // 建立廠商主檔(客戶)
    public static  boolean createQFact(SQLiteDatabase db) {
        // Creates qfact, which holds contact, GPS, bank and discount columns with the trade type
        // in TRADETYPE; it has no key column, so the rows that initQFact inserts differ only by
        // their values, such as FACTNO.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qfact("
                + "TR varchar(2),"
                + "FACTNO varchar(10),"//廠商編號
                + "FACTNAME varchar(20),"//廠商名稱
                + "MOBIL varchar(32),"//公司電話
                + "EMAIL varchar(32),"//公司Email
                + "MSN varchar(32),"
                + "GMAIL varchar(32),"
                + "GPSLA double,"//GPSLA
                + "GPSLO double,"//GPSLO
                + "DEPTNO varchar(8),"//門市(廠商)
                + "EMPID varchar(3),"//業務員
                + "DISCOUNT double,"//折扣
                + "ADDRESS varchar(64),"//地址
                + "PS varchar(512),"//備註
                + "BANKNO varchar(20)," //客戶/廠商 銀行號碼
                + "BANKNAME varchar(20)," //客戶/廠商 銀行名稱(或分行)
                + "COUNTRY varchar(20),"//國別
                + "TRADETYPE varchar(1),"//交易型態 0.廠商 1.客戶
                + "STATE varchar(1),"//狀態
                + "PIC TEXT,"
                + "BIRTHDAY datetime,"
                + "CREATEDATETIME datetime)";//廠商/客戶創立日期
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立顏色對應檔
    public static  boolean createQcColor(SQLiteDatabase db) {
        // Creates qc_color. SQLite does not enforce varchar lengths, and text affinity stores the
        // int that initColor puts in PIC as text. Color.BLACK, for example, is kept as
        // "-16777216", nine characters, despite the varchar(8).
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_color("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "NO varchar(2),"
                + "TXT varchar(10),"
                + "PIC varchar(8))";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立國家對應檔
    public static  boolean createQcCountry(SQLiteDatabase db) {
        // Creates qc_country; initCountry gives each name a RATE value, an icon reference in PIC
        // and a box of latitude and longitude bounds in LAMIN, LAMAX, LOMIN and LOMAX.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_country("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "NAME varchar(20),"
                + "RATE double,"
                + "PIC TEXT,"
                + "LAMIN double,"
                + "LAMAX double,"
                + "LOMIN double,"
                + "LOMAX double)";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "qc_country";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立商品種類對應檔
    public static  boolean createQcType(SQLiteDatabase db) {
        // Creates qc_type; initType supplies a two-character ID, the GOODTYPE name, a COUNTRY
        // value, SEASON, the ADDCOST amount and a drawable reference in PIC.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_type("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ID varchar(2),"
                + "GOODTYPE varchar(20),"
                + "COUNTRY varchar(20),"
                + "SEASON varchar(6),"
                + "ADDCOST double,"
                + "PIC TEXT)";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "qc_type";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立商品單位對應檔
    public static  boolean createQcUnit(SQLiteDatabase db) {
        // Creates qc_unit with only an autoincrement key and a UNIT text column.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_unit("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "UNIT varchar(6))";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "qc_unit";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立商品尺寸對應檔
    public static  boolean createQcSize(SQLiteDatabase db) {
        // Creates qc_size, where each row keeps a whole size range in SIZES as one comma-separated
        // string, which is how initSize inserts them.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_size("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SIZES varchar(80))";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "qc_size";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立商品洗標對應檔
    public static  boolean createQcWash(SQLiteDatabase db) {
        // Creates qc_wash with six column pairs, WASHn0 as varchar(30) and WASHn1 as TEXT;
        // initWash fills only the n0 column of each pair, with an image path.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_wash("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "WASH10 varchar(30),"
                + "WASH11 TEXT,"
                + "WASH20 varchar(30),"
                + "WASH21 TEXT,"
                + "WASH30 varchar(30),"
                + "WASH31 TEXT,"
                + "WASH40 varchar(30),"
                + "WASH41 TEXT,"
                + "WASH50 varchar(30),"
                + "WASH51 TEXT,"
                + "WASH60 varchar(30),"
                + "WASH61 TEXT)";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "qc_wash";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立商品成分對應檔
    public static  boolean createQcQuality(SQLiteDatabase db) {
        // Creates qc_quality with six material and share pairs, QUAn0 for the name and QUAn1 for
        // the percentage; initQuality fills the first four pairs.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_quality("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "QUA10 varchar(20),"
                + "QUA11 varchar(4),"
                + "QUA20 varchar(20),"
                + "QUA21 varchar(4),"
                + "QUA30 varchar(20),"
                + "QUA31 varchar(4),"
                + "QUA40 varchar(20),"
                + "QUA41 varchar(4),"
                + "QUA50 varchar(20),"
                + "QUA51 varchar(4),"
                + "QUA60 varchar(20),"
                + "QUA61 varchar(4))";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "qc_quality";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立 qc_ppri 表
    public static  boolean createPpri(SQLiteDatabase db) {
        // Creates qc_ppri, run from cases 38 and 40 of initContentDB; BPRI and APRI are stored as
        // text, next to YEAR, SEASON and a PIC column.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_ppri("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ID varchar(12),"
                + "BPRI varchar(8),"
                + "APRI varchar(8),"
                + "YEAR varchar(4),"
                + "SEASON varchar(12),"
                + "PIC TEXT)";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "qc_ppri";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    //建立會計科目
    public static  boolean createQacc(SQLiteDatabase db) {
        // Creates qc_macc, run from case 24 of initContentDB; on failure the error is logged under
        // the tag qc_qacc.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_macc("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ID varchar(2),"//會計科目(key)
                + "QNOM varchar(6),"//財報大分類
                + "TXT varchar(20),"//名稱(中)
                + "IOKEY varchar(1),"//0.借 1.貸
                + "PIC TEXT)";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "qc_qacc";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }

    /**
     * Creates qmacc, also run from case 24, with form number, date and time stamps, the account
     * codes QNOM and QNOI, and the money columns MOUT, MINTO, MBEFORE, MBALANCE, MBETWEEN and
     * MAFTER; it declares no primary key.
     */
    public static  boolean createQMacc(SQLiteDatabase db) {
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qmacc("
                + "TR varchar(2),"
                + "ID INTEGER,"
                + "QKIND varchar(2),"
                + "FORMNO varchar(16),"//單號
                + "FORMDATE varchar(10),"
                + "CTIME varchar(16),"
                + "UTIME varchar(16),"
                + "ISCONFIRM varchar(1),"
                + "QATYPE varchar(20),"
                + "QNOM varchar(6),"//會計科目
                + "QNOI varchar(6),"//反方科目
                + "PS varchar(512),"
                + "MOUT double,"
                + "MINTO double,"
                + "MBEFORE double,"
                + "MBALANCE double,"
                + "MBETWEEN double,"
                + "MAFTER double,"
                + "DEPTNO varchar(6),"
                + "DEPTNAME varchar(20),"
                + "DEVISE varchar(2),"//幣別
                + "ATMNO varchar(20),"
                + "ATMNAME varchar(20),"
                + "ATMDATE varchar(10),"
                + "EMPID varchar(10),"
                + "EMPNAME varchar(20),"
                + "PIC varchar(128),"
                + "BANKNAME varchar(10))";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "QMacc";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立預設定價對應檔
    public static  boolean createQcDefpri(SQLiteDatabase db) {
        // Creates qc_defpri, the table that initDefPri fills with one price label in DEFPRI and
        // six price columns P0 to P5 per row.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_defpri("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "DEFPRI varchar(8),"
                + "COUNTRY varchar(20),"
                + "P0 double,"
                + "P1 double,"
                + "P2 double,"
                + "P3 double,"
                + "P4 double,"
                + "P5 double)";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立採購入貨單與設定國家
    public static  boolean createQcDefault(SQLiteDatabase db) {
        // Creates qc_default, which initDefault fills with a single row; most settings codes are
        // declared as short varchar columns.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qc_default("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "BILLRATE double,"
                + "COUNTRY varchar(20),"
                + "BATCH varchar(20),"
                + "FACTNO varchar(20),"
                + "STATE varchar(1),"
                + "SOURCENO varchar(2),"//貨號來源:0.大陸料號1.台灣料號 2.台批添和
                + "PRODUCT varchar(2),"
                + "ITEMFIRST varchar(2),"//採購單優先秀出:0.廠商貨號1.來源貨號
                + "SEASON varchar(1),"//季節種類:0.QM1.冬季6.SS
                + "YEAR varchar(2),"//年度:0.2012 1.2013
                + "EMPLOY varchar(128),"//業務員
                + "ACCOUNT varchar(128))";//結帳預設(0.現金, 1.零售卡 ,

        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立採購員工紀錄
    public static  boolean createQEmp(SQLiteDatabase db) {
        // Creates qemp, keyed by _ID with the staff code in QEMPID; initQEmp seeds it with one
        // row.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qemp("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "QEMPID varchar(3),"//業務員代號
                + "QEMPNAME varchar(20),"//業務員名稱
                + "MOBIL varchar(32),"//電話
                + "EMAIL varchar(32),"//Email
                + "MSN varchar(32),"
                + "GMAIL varchar(32),"
                + "GPSLA double,"//GPSLA
                + "GPSLO double,"//GPSLO
                + "DEPTNO varchar(8),"
                + "ADDRESS varchar(64),"
                + "PS varchar(512),"
                + "STATE varchar(1),"
                + "PIC TEXT,"
                + "BIRTHDAY varchar(10),"
                + "CREATEDATETIME varchar(20))";//業務到職時間
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立門市紀錄
    public static  boolean createQDept(SQLiteDatabase db) {
        // Creates qdept, keyed by _ID with the store code in DEPTID; note the column is spelled
        // TRADTYPE here, unlike TRADETYPE in the other tables.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qdept("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "DEPTID varchar(8),"//門市代號
                + "DEPTNAME varchar(20)," //門市名稱
                + "TRADTYPE varchar(1)," //交易類型(3.零售)
                + "GPSLA double,"//GPSLA
                + "GPSLO double)";

        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }
    // 建立客戶主檔
    public static  boolean createQCust(SQLiteDatabase db) {
        // Creates qcust, keyed by _ID, with contact, bank and country columns like qfact, creation
        // date and time as separate text fields, and nine single-character columns C1 to S3;
        // initVersion44 indexes CUSTNO.
        String strCreateTagTable = "CREATE TABLE IF NOT EXISTS qcust("
                + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "TR varchar(2),"
                + "CUSTNO varchar(10),"//客戶編號
                + "CUSTNAME varchar(20),"//客戶名稱
                + "MOBIL varchar(32),"//電話
                + "EMAIL varchar(32),"//Email
                + "MSN varchar(32),"
                + "GMAIL varchar(32),"
                + "GPSLA double,"//GPSLA
                + "GPSLO double,"//GPSLO
                + "DEPTNO varchar(8),"
                + "EMPID varchar(3),"
                + "DISCOUNT double,"
                + "ADDRESS varchar(64),"
                + "PS varchar(512),"//備註
                + "BANKNO varchar(20)," //客戶/廠商 銀行號碼
                + "BANKNAME varchar(20)," //客戶/廠商 銀行名稱(或分行)
                + "COUNTRY varchar(20),"//國別
                + "TRADETYPE varchar(1),"
                + "STATE varchar(1),"
                + "PIC TEXT,"
                + "CREATEDATE varchar(10),"
                + "CREATETIME varchar(10),"
                + "BIRTHDAY varchar(10),"
                + "C1 varchar(1),"
                + "C2 varchar(1),"
                + "C3 varchar(1),"
                + "M1 varchar(1),"
                + "M2 varchar(1),"
                + "M3 varchar(1),"
                + "S1 varchar(1),"
                + "S2 varchar(1),"
                + "S3 varchar(1))";
        try {
            db.execSQL(strCreateTagTable);
            return true;
        } catch (SQLException e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
            return false;
        }
    }

    //-----------------------------------------//初始化資料庫項目
    // 初始化顏色欄位
    public static boolean initColor(SQLiteDatabase db, Context cnt) {
        // Seeds qc_color with 28 preset colours. Each pass takes the same index from three
        // parallel arrays, so colors, n0 and n1 must stay in step. The loop runs to colors.length,
        // so a shorter n0 or n1 would throw an index exception, which the catch logs after the
        // earlier rows are already in. True is returned even then. A second call adds another 28
        // rows, since no column is unique.
        try {
            int colors[] = {
                    //預設項目
                    Color.BLACK, //黑
                    Color.WHITE, //白
                    Color.rgb(96,96,96), //深灰
                    Color.rgb(160,160,160), //淺灰
                    Color.RED, //紅
                    Color.rgb(255,124,17), //橘
                    Color.rgb(255,0,225), //桃紅
                    Color.rgb(255,81,217), //粉紅
                    Color.rgb(152,108,0), //咖啡
                    Color.rgb(198,156,63), //淺咖
                    Color.rgb(168,0,162), //紫色
                    Color.rgb(217,130,255), //粉紫
                    Color.rgb(21,73,168), //藍色
                    Color.rgb(21,36,96), //寶藍
                    Color.rgb(16,107,204), //淺藍
                    Color.rgb(113,226,226), //湖藍
                    Color.rgb(255,213,5), //黃色
                    Color.rgb(234,105,30), //駝色
                    Color.rgb(255,174,25), //淺駝
                    Color.rgb(209,239,148), //卡其
                    Color.rgb(21,66,11), //軍綠
                    Color.rgb(69,216,36), //綠色
                    Color.rgb(44,137,104), //藍綠
                    Color.rgb(92,255,84), //淺綠
                    Color.rgb(84,99,24), //褐色
                    Color.rgb(224,211,33), //黃褐
                    Color.rgb(242,236,79), //米黃
                    Color.rgb(239,255,122) //米白
            };
            String n0[] = {"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28"};
            String n1[] = {"黑色","白色","深灰","淺灰","紅色","橘色","桃紅","粉紅","咖啡","淺咖","紫色","粉紫","藍色","寶藍","淺藍","湖藍","黃色","駝色","淺駝","卡其","軍綠","綠色","藍綠","淺綠","褐色","黃褐","米黃","米白"};
            for(int i=0;i<colors.length;i++) {
                ContentValues value=new ContentValues();
                value.put("NO",n0[i]); //編號
                value.put("TXT",n1[i]); //名稱
                // PIC receives the packed ARGB int; Color.RED is 0xFFFF0000, which is -65536 as a
                // Java int, and Color.rgb(96,96,96) is 0xFF606060, so a reader gets the colour
                // back with Cursor.getInt.
                value.put("PIC",colors[i]); //顏色
                // db.insert reports failure by returning -1 rather than throwing, and that result
                // is not read here, so a rejected row does not stop the loop.
                db.insert("qc_color", null, value);
            }
        } catch (Exception e) {
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
        }
        return true;
    }
    //初始國家原始值
    public static boolean initCountry(SQLiteDatabase db, Context cnt){
        // Seeds qc_country with five rows from parallel arrays that share one index. For i = 0 the
        // row is 台灣 with RATE 1, latitude 21 to 26.1 and longitude 119.7 to 123.0. The loop is
        // bounded by country.length, so every other array needs at least five entries.
        try{
            // PIC holds a name such as drawable/country_jpn as plain text, not a resolved resource
            // id.
            String iconCountry[] = {"drawable/country_twn","drawable/country_chi","drawable/country_koe","drawable/country_jpn", "drawable/country_hk"};
            String country[] = {"台灣","中國","韓國","日本", "香港"};
            double rate[] = {1, 4.78, 0.0288, 0.38, 3.9};
            double lamin[] = {21, 17, 33, 26.2, 21.879};
            double lamax[] = {26.100, 52,33,26.2, 22.517};
            double lomin[] = {119.7, 47, 125, 127.1, 113.575};
            double lomax[] = {123.0, 119.6, 129, 149, 114.460};

            for(int i=0 ; i< country.length ; i++){
                ContentValues value = new ContentValues();
                value.put("NAME",country[i]);
                value.put("RATE",rate[i]);
                value.put("PIC",iconCountry[i]);
                value.put("LAMIN",lamin[i]);
                value.put("LAMAX",lamax[i]);
                value.put("LOMIN",lomin[i]);
                value.put("LOMAX",lomax[i]);
                db.insert("qc_country", null, value);
            }
        }catch(Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
        }
        return true;
    }
    //初始化貨物類型
    public static boolean initType(SQLiteDatabase db, Context cnt){
        // Seeds qc_type with one row per entry of goodstyle. The first loop counts from 1 while
        // its lists fill from position 0, so list position i holds values built from i + 1. The
        // second loop pairs each position with goodstyle[i], season[i] and addcost[i], so those
        // arrays need at least as many entries as goodstyle.
        try{
            ArrayList<String> iconCat = new ArrayList<String>();
            ArrayList<String> strID = new ArrayList<String>();
            String goodstyle[] = {"娃娃T","格襯衫","短上衣","牛仔褲","洋裝","皮夾","大衣","長版T","毛衣春","羽絨外套","羽絨大衣","襯衫","吊帶裙","帽外套","帽上衣","二件式針織上衣","蕾絲上衣","長洋裝","蛋糕洋","毛衣秋","牛仔上衣","短外套","長版上衣","毛衣冬","長版帽上衣","馬甲","皮帶","空帽","禮帽","性感內褲","小可愛","挖背內衣","罩衫","挖背背心","吊帶洋","毛衣罩衫","手機包","平板電腦包","牛仔超短褲","蕾絲背心","睡衣","帽休閒套頭","短裙","短褲","領短洋","背心洋","短洋","針織外套","褲裙","包鞋","領背心洋","細格襯衫"};
            String season[] = {"1","1","1","4","1","4","3","1","0","3","3","1","4","3","3","3","3","3","1","3","1","1","3","3","3","1","4","4","4","4","4","4","3","1","1","3","4","4","1","1","3","3","1","1","1","1","1","1","1","4","1","1"};
            double addcost[] = {40,40,80,80,70,20,80,60,60,100,100,40,60,60,60,50,50,70,60,60,40,50,60,60,80,30,20,30,30,20,25,25,40,30,40,50,20,20,50,40,60,60,40,40,60,60,60,40,40,60,100,60,60};

            for(int i=1;i<=goodstyle.length;i++){
                // Utilis.formatNumber gets the counter as a string, with the argument 3 for the
                // icon name and 2 for the ID; for the first entry it is called with "1" and 3,
                // then with "1" and 2.
                String ids="drawable/cat_"+ Utilis.formatNumber(""+i, 3);
                String nid = Utilis.formatNumber(""+i, 2);
                iconCat.add(ids);
                strID.add(nid);
            }

            for(int i = 0 ; i<iconCat.size() ; i++){
                ContentValues value = new ContentValues();
                value.put("ID",strID.get(i));
                value.put("GOODTYPE",goodstyle[i]);
                // The integer 3 goes into a varchar column and is kept as the text "3" under
                // SQLite type affinity; the same applies where qc_defpri, qc_default and qfact put
                // integer country values.
                value.put("COUNTRY",3);
                value.put("SEASON",season[i]);
                value.put("ADDCOST",addcost[i]);
                value.put("PIC",iconCat.get(i));
                db.insert("qc_type",null,value);
            }
        }catch(Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
        }
        return true;
    }
    //初始化尺寸
    public static boolean initSize(SQLiteDatabase db, Context cnt){
        // Seeds qc_size with seven rows, each a whole size range in one comma-separated string;
        // the second row, for example, is "S,M,L,XL", and splitting it into single sizes is left
        // to the reader of the table.
        try{
            String size[] = {"F","S,M,L,XL","M,L,XL,2XL,3XL","35,36,37,38,39,40","25,26,27,28,29,30","28,30,32,34,36,38","220,225,230,235,240,245,250,255,260,265"};
            for(int j=0;j<size.length;j++){
                ContentValues value = new ContentValues();
                value.put("SIZES",size[j]);
                db.insert("qc_size",null,value);
            }
        }catch(Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
        }
        return true;
    }
    //初始化洗標
    public static boolean initWash(SQLiteDatabase db, Context cnt){
        // Inserts one qc_wash row whose six n0 columns hold absolute image paths under
        // CWBuyer/wash on external storage, all built from the same storage root; the n1 columns
        // stay NULL, and the image files are not checked here.
        try{
            String sdPath= Environment.getExternalStorageDirectory().getAbsolutePath();
            String savepath=sdPath+File.separator+"CWBuyer"+ File.separator +"wash"+File.separator;
            String wash[] = {savepath+"bleach0.png",savepath+"bleach1.png",savepath+"bleach2.png",savepath+"bleach3.png",savepath+"dry0.png",savepath+"dry1.png"};
            ContentValues value = new ContentValues();
            value.put("WASH10",wash[0]);
            value.put("WASH20",wash[1]);
            value.put("WASH30",wash[2]);
            value.put("WASH40",wash[3]);
            value.put("WASH50",wash[4]);
            value.put("WASH60",wash[5]);
            db.insert("qc_wash",null,value);
        }catch(Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
        }
        return true;
    }
    //初始化成分
    public static boolean initQuality(SQLiteDatabase db, Context cnt){
        // Inserts two qc_quality rows naming the same four materials, with row j taking the j-th
        // value from each percentage array. Row 0 is 60 + 35 + 2 + 3 = 100 and row 1 is 35 + 60 +
        // 2 + 3 = 100, so the first two materials swap shares. QUA50 to QUA61 stay NULL.
        try{
            String strElem1[] = {"聚酯纖維","棉","金屬纖維","彈性纖維"};
            int nPercentage1[] = {60,35};
            int nPercentage2[] = {35,60};
            int nPercentage3[] = {2,2};
            int nPercentage4[] = {3,3};
            for(int j=0;j<nPercentage1.length;j++){
                ContentValues value = new ContentValues();
                value.put("QUA10",strElem1[0]);
                // Percentages are put as ints into varchar(4) columns and are kept as text under
                // SQLite affinity.
                value.put("QUA11",nPercentage1[j]);
                value.put("QUA20",strElem1[1]);
                value.put("QUA21",nPercentage2[j]);
                value.put("QUA30",strElem1[2]);
                value.put("QUA31",nPercentage3[j]);
                value.put("QUA40",strElem1[3]);
                value.put("QUA41",nPercentage4[j]);
                db.insert("qc_quality",null,value);
            }
        }catch(Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
        }
        return true;
    }
    //初始化預設定價定義
    public static boolean initDefPri(SQLiteDatabase db, Context cnt){
        // Inserts 34 qc_defpri rows from parallel arrays indexed by j and bounded by nP0.length,
        // with DEFPRI holding the text form of the P0 value. For j = 0 the row is DEFPRI "3000",
        // P0 3000, P1 85, P2 130, P3 150, P4 199 and P5 290. A shorter array would stop the pass
        // at its end, with the earlier rows already inserted.
        try{
            String nPRI[] = {"3000","3500","4000","5000","6000","7000","8000","9000","10000","11000","12000","13000","14000","15000","16000","17000","18000","19000","20000","21000","22000","23000","24000","25000","26000","27000","28000","29000","30000","31000","32000","33000","34000","35000"};
            int nP0[] = {3000,3500,4000,5000,6000,7000,8000,9000,10000,11000,12000,13000,14000,15000,16000,17000,18000,19000,20000,21000,22000,23000,24000,25000,26000,27000,28000,29000,30000,31000,32000,33000,34000,35000};
            // From the fourth entry on, P1 and P2 rise by 30 for each 1000 step of P0: 5000 gives
            // 145 and 190, and 6000 gives 175 and 220.
            int nP1[] = {85,100,115,145,175,205,235,265,295,325,355,385,415,445,475,505,535,565,595,625,655,685,715,745,775,805,835,865,895,925,955,985,1015,1045};
            int nP2[] = {130,145,160,190,220,250,280,310,340,370,400,430,460,490,520,550,580,610,640,670,700,730,760,790,820,850,880,910,940,970,1000,1030,1060,1090};
            int nP3[] = {150,160,180,210,240,270,300,330,360,400,440,480,520,560,600,640,680,720,760,800,840,880,920,960,1000,1050,1100,1150,1200,1250,1300,1350,1400,1450};
            int nP4[] = {199,200,250,350,350,450,550,550,600,700,700,800,800,900,900,1000,1000,1100,1200,1300,1400,1500,1600,1700,1800,1900,2000,2100,2200,2300,2400,2500,2600,2700};
            int nP5[] = {290,290,290,390,390,490,590,590,690,790,790,890,1080,1080,1180,1280,1380,1480,1580,1680,1780,1880,1980,2080,2180,2280,2380,2480,2580,2680,2780,2880,2980,3080};
            for(int j=0;j<nP0.length;j++){
                ContentValues value = new ContentValues();
                value.put("DEFPRI",nPRI[j]);
                value.put("COUNTRY",3);
                value.put("P0",nP0[j]);
                value.put("P1",nP1[j]);
                value.put("P2",nP2[j]);
                value.put("P3",nP3[j]);
                value.put("P4",nP4[j]);
                value.put("P5",nP5[j]);
                db.insert("qc_defpri",null,value);
            }
        }catch(Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: " + ErrorMessage);
        }
        return true;
    }
    //初始化預設匯率
    public static boolean initDefault(SQLiteDatabase db, Context cnt){
        // Inserts the single qc_default row, mixing ints and strings that all land as text in the
        // varchar columns, while 0.0288 goes into the double BILLRATE. A -1 return from insert is
        // logged as Fail by the <= 0 test, an exception is logged with its message, and true is
        // returned either way.
        try{
            ContentValues value=new ContentValues();
            value.put("COUNTRY",3);
            value.put("BILLRATE",0.0288);
            value.put("BATCH","3G1");
            value.put("FACTNO","K001");
            value.put("STATE",0);
            value.put("SOURCENO",1);
            value.put("PRODUCT",1);
            value.put("ITEMFIRST",4);
            value.put("SEASON",3);
            value.put("YEAR","2012");
            value.put("EMPLOY","001");
            value.put("ACCOUNT",4);
            if (db.insert("qc_default", null, value) <= 0) Log.e("Sales","Fail");
        }catch (Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: "+ErrorMessage);
        }
        return true;
    }
    /**
     * Writes sixteen more settings into qc_default. An empty where string gives update no WHERE
     * clause, so every row of qc_default changes, which after initDefault is its one row. The
     * columns BAROUT through HID must exist in the table, or update throws and the catch logs it.
     * A result of 0, meaning no row was changed, is logged as Fail.
     */
    public static boolean initDefault_1(SQLiteDatabase db, Context cnt){
        try{
            Cursor  cs = db.rawQuery("select * from qc_default", null);
            cs.moveToFirst();
            cs.close();
            ContentValues value=new ContentValues();
            value.put("BAROUT","1");
            value.put("FILEOUT","1");
            value.put("PRINTOUT","1");
            value.put("CA1","1");
            value.put("CA2","1");
            value.put("CA3","2");
            value.put("CB1","6");
            value.put("CB2","2");
            value.put("CB3","6");
            value.put("CC1","2");
            value.put("CC2","2");
            value.put("CC3","5");
            value.put("CD1","0");
            value.put("CD2","0");
            value.put("CD3","0");
            value.put("HID","A");
            if (db.update("qc_default", value, "", null) <= 0) Log.e("Sales","Fail");
        }catch (Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: "+ErrorMessage);
        }
        return true;
    }
    //初始化付款方式
    public static boolean initAccount(SQLiteDatabase db, Context cnt){
        // Seeds account with six payment entries from parallel arrays indexed by i and bounded by
        // acctext.length. accsort falls by 10 per entry from 9990, so sorting on accsort in
        // descending order reproduces the array order. For i = 1 the row has accrate "5.0", accpic
        // 2 and accsort 9980, and accmoney and accinit start at 0 in every row.
        try{
            String acctext[] = {"現金","現金(人民幣)","現金(美金)","現金(韓幣)","富邦銀行","iCash卡"}; //幣別名稱
            String accrate[] = {"1","5.0","30","0.0288","1","1"};//匯率
            String accnote[] = {"","","","","",""};//註釋
            int accpic[] = {1,2,1,1,4,5}; //picture 圖片1.現金 2.卡2 3.icard 4.銀行 5.暫付
            int accsort[] = {9990,9980,9970,9960,9950,9940}; //排序
            for(int i=0 ; i<acctext.length;i++){
                ContentValues value=new ContentValues();
                value.put("acctext",acctext[i]); //幣別簡稱
                value.put("accrate",accrate[i]); //匯率
                value.put("accnote",accnote[i]); //匯率註釋
                value.put("accmoney",0); //現金高
                value.put("accsort",accsort[i]); //排序
                value.put("accpic",accpic[i]);
                value.put("accinit",0);
                if (db.insert("account", null, value) <= 0) Log.e("Sales","Fail");
            }
        }catch (Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: "+ErrorMessage);
        }
        return true;
    }
    //初始化廠商
    public static boolean initQFact(SQLiteDatabase db, Context cnt){
        // Inserts three qfact rows through one reused ContentValues. Each row sets the same five
        // keys, so every put replaces the previous row's value and nothing carries over between
        // inserts. CREATEDATETIME is read from Utilis.getCurrentDateDB for each row, and COUNTRY
        // is 3, 0 and 1 in turn.
        try{
            ContentValues value=new ContentValues();
            value.put("TR",0);
            value.put("FACTNO","K001");
            value.put("FACTNAME","預設廠商");
            value.put("COUNTRY",3);
            value.put("CREATEDATETIME", Utilis.getCurrentDateDB());
            db.insert("qfact", null, value);

            value.put("TR",0);
            value.put("FACTNO","T0799");
            value.put("FACTNAME","7街99號");
            value.put("COUNTRY",0);
            value.put("CREATEDATETIME", Utilis.getCurrentDateDB());
            db.insert("qfact", null, value);

            value.put("TR",0);
            value.put("FACTNO","F1203");
            value.put("FACTNAME","棟樓層檔號");
            value.put("COUNTRY",1);
            value.put("CREATEDATETIME", Utilis.getCurrentDateDB());
            db.insert("qfact", null, value);
        }catch (Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: "+ErrorMessage);
        }
        return true;
    }
    //初始化業務員工
    public static boolean initQEmp(SQLiteDatabase db, Context cnt){
        // Inserts one qemp row with only QEMPID and QEMPNAME, leaving the other columns NULL; the
        // code 001 equals the EMPLOY value that initDefault stores in qc_default.
        try{
            ContentValues value=new ContentValues();
            value.put("QEMPID","001");
            value.put("QEMPNAME","經手人");
            db.insert("qemp", null, value);
        }catch (Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: "+ErrorMessage);
        }
        return true;
    }
    //初始化門市
    public static boolean initQDept(SQLiteDatabase db, Context cnt){
        // Inserts one qdept row with store code AA and TRADTYPE "3", leaving the GPS columns NULL;
        // like the other init methods it logs any exception and still returns true, so the result
        // does not show whether the row was written.
        try{
            ContentValues value=new ContentValues();
            value.put("DEPTID","AA");
            value.put("DEPTNAME","西門店");
            value.put("TRADTYPE","3");
            db.insert("qdept", null, value);
        }catch (Exception e){
            String TAG_NAME = "Sales";
            String ErrorMessage = e.getMessage();
            Log.e(TAG_NAME, "ERROR: "+ErrorMessage);
        }
        return true;
    }

}
