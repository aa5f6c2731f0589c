/*
 * Drives the goods picture screens under Robolectric, using goods rows that seedGoods writes to
 * qdetail together with a real jpeg on external storage. Each test reaches a screen the way the
 * app does: it taps a list child or a picture button, picks a dialog entry by index, and builds
 * the Intent that was started through open(). open() first checks that the Intent targets the
 * expected class. Results are checked through Host.screen text, through the grid cells that
 * gridRow reads, and through Shop.q queries. Judging by the expected values, q joins columns with
 * ";" and rows with "|". Host.install must come first in every test, because seeding and every
 * screen use its database and settings.
 */
package com.example.pupumeow.test.lib;

import static com.example.pupumeow.test.Shop.jpeg;
import static com.example.pupumeow.test.Shop.key;
import static com.example.pupumeow.test.Shop.manageItem;
import static com.example.pupumeow.test.Shop.q;
import static com.example.pupumeow.test.Shop.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.main.AIncome;
import com.example.pupumeow.test.main.APos;
import com.example.pupumeow.test.main.AnslyManage;
import com.example.pupumeow.test.main.MainMenu;
import com.example.pupumeow.test.main.ManageItem;
import com.example.pupumeow.test.main.QPosff;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The goods picture screens (GalleryView, S, P, O, VP, Pic, Web, Show_imagebig, MkqrList). */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {

    /** A goods row as AItem saves it: picture in {YEAR 7}/<batch>/mtr_<time>.jpg, two colours x two sizes. */
    private static String seedGoods(Context ctx, String batch, String goods) throws Exception {
        // The file name carries the system time and the goods number, so two goods seeded into one
        // batch within the same time value still get separate files.
        File pic = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(ctx, "SYS", "YEAR", 7)
                + File.separator + batch, "mtr_" + DateUtil.getSystemTime() + goods + ".jpg");
        // A real image file is written so the screens have a picture to decode.
        jpeg(pic);
        ContentValues v = new ContentValues();
        v.put("TR", 1004); v.put("SUPPLY", "F01"); v.put("SOURCENO", "S" + goods); v.put("GOODSNO", goods);
        v.put("GOODSTYPE", 1); v.put("GOODSNAME", "洋裝" + goods); v.put("UNIT1", "件"); v.put("UNIT2", "2012");
        // BILL takes 10 characters of the system time, from index 2 through 11.
        v.put("BILL", DateUtil.getSystemTime().substring(2, 12)); v.put("BILLRATE", 1); v.put("ADDCOST", 0);
        // The price tiers P0 to P5 are used later: the store tier 2 price of 900 at 90% gives the
        // 810 per unit in the distribution test.
        v.put("COUNTRY", 1); v.put("BATCH", batch); v.put("P0", 990); v.put("P1", 400); v.put("P2", 900);
        v.put("P3", 850); v.put("P4", 800); v.put("P5", 700); v.put("CREATEDATETIME", Utilis.getCurrentDateDB());
        v.put("PS", ""); v.put("SEASON", 1); v.put("STATE", 0); v.put("UNIT", 1);
        v.put("PIC", pic.getAbsolutePath()); v.put("PICTURE", pic.getAbsolutePath());
        v.put("WASH_ID", 1); v.put("QUALITY_ID", 1); v.put("ACCOUNT", 1);
        v.put("SPOSS", 0); v.put("IM_OUTSTK", 1); v.put("IM_POSSTK", 1);
        // Colours are split by the full-width "，" and sizes by ","; INLIST holds one "0,0" group
        // per colour, so the goods has 2 x 2 colour/size entries, such as G2-01-S through G2-02-M.
        v.put("COLORNO", "01，02"); v.put("COLOR", "紅，藍"); v.put("SIZE", "S,M"); v.put("INLIST", "0,0，0,0");
        v.put("IMPO", "0"); v.put("IMPOS", "0"); v.put("OUTPO", "0"); v.put("OUTPOS", "0"); v.put("SPOS", "0"); v.put("ORD", "0");
        SQLiteDatabase db = Utilis.getDB(ctx);
        db.insert("qdetail", null, v);
        db.close();
        // The absolute path is returned so a test can compare it with the "image" extra of the
        // enlarge screen.
        return pic.getAbsolutePath();
    }

    /** Taps the first goods of the list and picks entry {@code pos} of its menu. */
    private static Intent childMenu(ManageItem mi, int pos) {
        ExpandableListView ev = mi.findViewById(R.id.list_item_expand);
        // Group 0 must be expanded first, or child 0 has no flat list position to click.
        ev.expandGroup(0);
        // Clicking child 0 of group 0 with no view opens the goods menu dialog that pick() then
        // answers.
        ev.performItemClick(null, ev.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        pick(pos);
        // getNextStartedActivity consumes the Intent and returns null when the chosen entry
        // started nothing.
        return shadowOf(mi).getNextStartedActivity();
    }

    private static void pick(int pos) {
        // The idle before the click lets the dialog show; the idle after it lets the chosen
        // entry's posted work and any started screen run.
        Host.idle(100);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(pos);
        Host.idle(200);
    }

    /** Opens GalleryView the way ManageItem's 圖片 button does, then its picture menu entry {@code pos}. */
    private static Intent galleryMenu(GalleryView g, int pos) {
        g.findViewById(R.id.imageView105).performClick();
        pick(pos);
        return shadowOf(g).getNextStartedActivity();
    }

    private static GalleryView openGallery() {
        ManageItem mi = manageItem();
        mi.findViewById(R.id.btn_sort_pic).performClick();
        Intent i = shadowOf(mi).getNextStartedActivity();
        // The batch B001 leads the comma-separated extra that the gallery is opened with.
        assertEquals("B001,0,0", i.getStringExtra("GalleryChild"));
        return Robolectric.buildActivity(GalleryView.class, i).setup().get();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // A wrong menu index fails on this check instead of building a screen from an unrelated
        // Intent.
        assertEquals(c.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, i).setup().get();
        Host.idle(200);
        return a;
    }

    @Test
    public void batchGalleryShowsGoodsGridAndCopiesToZZZOnce() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G1");
        seedGoods(ctx, "B001", "G2");
        GalleryView g = openGallery();
        String screen = Host.screen(g);
        // G2 is shown first, with both colour codes and names and the size cells, because it sits
        // at gallery position 0.
        assertTrue(screen, screen.contains("G2\n洋裝G2\n") && screen.contains("01\n紅\n") && screen.contains("02\n藍\n")
                && screen.contains("S進(訂)") && screen.contains("M實(存)"));
        ((Gallery) g.findViewById(R.id.myGallery1)).performItemClick(null, 1, 1);
        assertTrue(Host.screen(g).contains("G1\n洋裝G1\n"));
        // Running 快速編圖ZZZ twice starts no activity either time; the single row returned below (no
        // "|") shows that G1 was copied to batch ZZZ only once.
        for (int run = 0; run < 2; run++) assertNull(galleryMenu(g, 9));       // 快速編圖ZZZ
        assertEquals("G1;洋裝G1;" + q(ctx, "select PIC from qdetail where GOODSNO='G1' and BATCH='B001'"),
                q(ctx, "select GOODSNO,GOODSNAME,PIC from qdetail where BATCH='ZZZ'"));
    }

    @Test
    public void stockAnalysisSumsMovementsPerStoreAndEnlargesThePicture() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        String pic = seedGoods(ctx, "B001", "G2");
        // A stock-in of 5 units of G2 01/S at dept A; the sale below puts 2 in UNIT30, which
        // leaves 3 in stock.
        sql(ctx, "insert into qitems(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,USER,DEPTNO,GOODSNO,COLOR,SIZE,UNIT1,UNIT10,UNIT20,UNIT30,UNIT40,UNIT)"
                + " values('10','10','P1','2024-01-01','Y','N','F01','A','G2','01','S','件',5,0,0,0,0)");
        sql(ctx, "insert into qitems(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,USER,DEPTNO,GOODSNO,COLOR,SIZE,UNIT1,UNIT10,UNIT20,UNIT30,UNIT40,UNIT)"
                + " values('30','30','S1','2024-01-02','Y','N','M1','A','G2','01','S','件',0,0,2,0,0)");
        GalleryView g = openGallery();
        Intent si = galleryMenu(g, 2);                                          // 切換庫存分析
        // The stock analysis extra is ";"-separated, unlike the gallery's own ","-separated one.
        assertEquals("B001;1;1", si.getStringExtra("GalleryChild"));
        GalleryViewS s = open(GalleryViewS.class, si);
        String screen = Host.screen(s);
        // For dept A: 5 in, 2 sold, 3 left, which matches the totals line.
        assertTrue(screen, screen.contains("總進5 總出:0\n總銷2 預購:0\n總存3") && screen.contains("A\n總店\n5(0)\n2(0)\n3(3)"));

        Gallery gal = s.findViewById(R.id.myGallery1s);
        // A long press on gallery slot 0 opens the picture menu, where entry 4 enlarges the
        // picture.
        gal.getOnItemLongClickListener().onItemLongClick(gal, null, 0, 0);
        pick(4);                                                                // 放大
        Intent big = shadowOf(s).getNextStartedActivity();
        assertEquals(pic, big.getStringExtra("image"));
        Show_imagebig b = open(Show_imagebig.class, big);
        assertFalse(b.isFinishing());
        // Tapping the enlarged picture closes the screen.
        b.findViewById(R.id.image_big).performClick();
        assertTrue(b.isFinishing());
    }

    /** Row {@code row} of GalleryViewS2's stock grid, its cells from column 2 on joined by ",". */
    private static String gridRow(GalleryViewS2 s, int row) {
        StringBuilder sb = new StringBuilder();
        android.widget.TextView cell;
        // Cell ids are row * 200 + column; for example, row 1 starts at id 202. The loop stops at
        // the first missing id, so the row length decides how many cells are read.
        for (int i = 2; (cell = s.findViewById(R.id.root).findViewById(row * 200 + i)) != null; i++) {
            // A comma goes only between cells, so an empty last cell shows up as a trailing ",".
            sb.append(i > 2 ? "," : "").append(cell.getText());
        }
        return sb.toString();
    }

    @Test
    public void stockGridColourButtonJumpsToItsColourAndOrderButtonRegroupsColumns() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G1");
        for (String[] c : new String[][]{{"01", "紅"}, {"02", "藍"}}) {                   // 5 of each colour in, size S
            sql(ctx, "insert into qitems(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,USER,DEPTNO,GOODSNO,COLOR,SIZE,UNIT1,UNIT10,UNIT20,UNIT30,UNIT40,UNIT)"
                    + " values('10','10','P1','2024-01-01','Y','N','F01','A','G1',?,'S',?,5,0,0,0,0)", c[0], c[1]);
        }
        sql(ctx, "insert into qitems(TR,QKIND,FORMNO,FORMDATE,ISCONFIRM,ISCHECK,USER,DEPTNO,GOODSNO,COLOR,SIZE,UNIT1,UNIT10,UNIT20,UNIT30,UNIT40,UNIT)"
                + " values('30','30','S1','2024-01-02','Y','N','M1','A','G1','01','S','紅',0,0,2,0,0)");
        GalleryViewS2 s = open(GalleryViewS2.class, new Intent(ctx, GalleryViewS2.class).putExtra("GalleryChild", "B001;1;1"));
        // Before any button press, row 0 holds both colour groups, each as code, name and size S.
        assertEquals("01,紅,S,02,藍,S", gridRow(s, 0));
        android.widget.Button blue = s.findViewById(R.id.btn_col_top7);
        assertEquals("藍", blue.getText().toString());
        blue.performClick();                                                    // the 藍 group starts the grid
        // After 藍 is pressed, only the 藍 group is left in row 0.
        assertEquals("02,藍,S", gridRow(s, 0));

        s.findViewById(R.id.btn_col_top1).performClick();                       // 存進銷: stock, in, then sales of each entry
        assertEquals("實(存),實(存),進/出,進/出,銷/(訂),銷/(訂)", gridRow(s, 1));
        // Paired with the labels above: stock 3 for 紅 (5 in, 2 sold) and 5 for 藍, 5 in for each
        // colour, and sales of 2 for 紅 with an empty cell for 藍.
        assertEquals("3(3),5(5),5(0),5(0),2(0),", gridRow(s, 2));
    }

    @Test
    public void stockAnalysisOfGoodsWithoutMovementShowsItsHeader() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G1");
        // Goods menu entry 8 passes the goods number in quotes, followed by ";0;1".
        Intent si = childMenu(manageItem(), 8);
        assertEquals("'G1';0;1", si.getStringExtra("GalleryChild"));
        GalleryViewS s = open(GalleryViewS.class, si);
        // With no qitems rows at all, the screen still shows the goods header and stays open.
        assertTrue(Host.screen(s).contains("貨號.G1/洋裝G1"));
        assertFalse(s.isFinishing());
    }

    @Test
    public void extraPhotoFromCameraIsListedAndRemoved() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G1");
        // Goods menu entry 3 opens the extra-photo screen for batch B001 and goods G1.
        Intent pi = childMenu(manageItem(), 3);
        assertEquals("B001,G1", pi.getStringExtra("GalleryPic"));
        GalleryViewPic p = open(GalleryViewPic.class, pi);
        p.findViewById(R.id.btn_gvycam).performClick();
        IntentForResult cam = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The camera is told to write to DCIM/CWBuyer/<batch>, with a file name that begins with
        // the goods number and "_".
        File shot = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/CWBuyer/B001"), shot.getParentFile());
        assertTrue(shot.getName().startsWith("G1_"));
        jpeg(shot);                                                             // the camera writes the picture
        // The result carries no data Intent, so the picture must be read from the EXTRA_OUTPUT
        // file written above.
        shadowOf(p).receiveResult(cam.intent, Activity.RESULT_OK, null);

        // the next visit lists it in slot 0; removing the slot deletes the file
        GalleryViewPic again = open(GalleryViewPic.class, pi);
        Gallery gal = again.findViewById(R.id.myGallery1);
        // The long press on slot 0 opens the slot menu, whose first item marks the photo as
        // changed.
        gal.getOnItemLongClickListener().onItemLongClick(gal, null, 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("照相-已異動過", shadowOf(menu).getItems()[0].toString());
        pick(2);                                                                // 移除
        assertFalse(shot.exists());
    }

    @Test
    public void webPageEditorAndCatalogueSheetFailCleanlyWithoutTheCloud() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G1");
        GalleryView g = openGallery();
        Intent wi = galleryMenu(g, 6);                                          // 網頁附圖編輯輸出
        assertEquals("G1,0,0", wi.getStringExtra("GalleryChild"));
        GalleryViewWeb w = open(GalleryViewWeb.class, wi);                      // standalone: nothing fetched
        w.findViewById(R.id.btn_gryexit).performClick();
        assertTrue(w.isFinishing());

        // connected setting, cloud host not answering: the wait closes, saving sends nothing and leaves
        Utilis.putIni(ctx, "SYS", "IMPORT", "1", 3);
        Utilis.putIni(ctx, "SYS", "IMPORT", "127.0.0.1:1", 1);                   // nothing listens there
        w = open(GalleryViewWeb.class, wi);
        // The wait lets the failed connection to an unused port end and its wait dialog close.
        Host.idle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        w.findViewById(R.id.btn_grysave).performClick();
        assertTrue(w.isFinishing());

        // Slot 3 is set back to "0" so the sheet below runs offline.
        Utilis.putIni(ctx, "SYS", "IMPORT", "0", 3);
        Intent li = galleryMenu(g, 7);                                          // 瀏覽附圖
        assertEquals("G1,0,0", li.getStringExtra("MkqrList"));
        MkqrList l = open(MkqrList.class, li);
        assertFalse(l.isFinishing());                                           // the sheet is drawn from the goods row
        l.findViewById(R.id.button113).performClick();                          // 產生: no page was saved offline
        // Nothing is started because no page exists to produce the sheet from.
        assertNull(shadowOf(l).getNextStartedActivity());
    }

    @Test
    public void webPagePictureGoesToTheCloudAndComesBackToEditorAndSheet() throws Exception {
        Host.install();
        // A local host stub; the files it receives by FTP appear under ftpRoot().
        stubs.CloudHost host = stubs.CloudHost.start();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G1");
        String[] cloud = {"127.0.0.1", "shop", "1", "shop", "shop"};                // host, folder, online, FTP user/password
        // IMPORT slot n takes cloud[n - 1], so slot 1 is the host and slot 3 the online flag.
        for (int n = 1; n <= 5; n++) Utilis.putIni(ctx, "SYS", "IMPORT", cloud[n - 1], n);
        GalleryView g = openGallery();
        Intent wi = galleryMenu(g, 6);                                          // 網頁附圖編輯輸出
        GalleryViewWeb w = open(GalleryViewWeb.class, wi);
        Host.idle(1000);                                                        // no page on the host yet
        Gallery gal = w.findViewById(R.id.myGallery1);
        gal.getOnItemLongClickListener().onItemLongClick(gal, null, 0, 0);
        pick(1);                                                                // 相本
        IntentForResult album = shadowOf(w).getNextStartedActivityForResult();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
        jpeg(photo);
        // The album result hands back a file Uri of the jpeg written just above.
        shadowOf(w).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        w.findViewById(R.id.btn_grysave).performClick();                       // the picture goes up by FTP, the page by post
        Host.idle(1000);
        File[] up = new File(host.ftpRoot(), "web/uploadFile/images").listFiles();
        // Exactly one picture was uploaded.
        assertEquals(1, up.length);
        File local = new File(Environment.getExternalStorageDirectory(), "CWBuyer/web/uploadfile/images/" + up[0].getName());
        // The local copy is deleted so the next visit can only have it again by downloading it.
        assertTrue(local.delete());

        open(GalleryViewWeb.class, wi);                                         // the page's picture comes back by FTP
        Host.idle(1500);
        // Equal lengths show that the downloaded file matches the uploaded one.
        assertEquals(up[0].length(), local.length());
        assertTrue(local.delete());
        open(MkqrList.class, galleryMenu(g, 7));                                // 瀏覽附圖: the sheet fetches it too
        Host.idle(1500);
        assertEquals(up[0].length(), local.length());
    }

    @Test
    public void preOrdersMoveToHoldAndConvertIntoTheHoldForm() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        seedGoods(m, "B001", "G2");
        // Customer M1 is on trade type 5 with a discount of 100.
        sql(m, "insert into qcust(TR,CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT) values('30','M1','王小姐','5',100)");
        // a pre-order as QPosSave leaves it: ISCHECK Y, ISCONFIRM N, UNIT = UNIT30
        sql(m, "insert into qhead(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO,ATOT,ASUM)"
                + " values('30',1004,'30','A30001','+2','2024-03-01','240301100000','N','Y','M1','王小姐','5','A',2,1400)");
        // The pre-order line: 2 units at 700.5 (1401) with a cost P1 of 400.5, so decimals in
        // price and cost are exercised.
        sql(m, "insert into qitems(TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,TRADETYPE,DEPTNO,"
                + "GOODSNO,GOODSNOS,GOODSNAME,UNIT1,UNIT2,COLOR,SIZE,UNIT,UNIT30,UNITPRICE,DISCOUNT,SUBPRICE,P1,PIC)"
                + " values('30',1004,'30','A30001','G201S','2024-03-01','240301100000','N','Y','M1','王小姐','5','A',"
                + "'G2','G2-01-S','洋裝G2','件','01','01','S',2,2,700.5,100,1401,400.5,'')");
        m.findViewById(R.id.layout_psetting).performClick();
        AnslyManage am = open(AnslyManage.class, shadowOf(m).getNextStartedActivity());
        ListView lv = am.findViewById(R.id.listview);
        // getView supplies a real row view for the click at position 7.
        lv.performItemClick(lv.getAdapter().getView(7, null, lv), 7, 7);       // 預購留貨維護
        Intent oi = shadowOf(am).getNextStartedActivity();
        // The mode differs by entry point: 3 from this menu, 1 from the goods menu and 2 for
        // hold-to-sale.
        assertEquals(3, oi.getIntExtra("GalleryMode", 0));
        GalleryViewO o = open(GalleryViewO.class, oi);
        // The row reads goods code, name/unit, 2 ordered, 0 held and then the customer.
        assertTrue(Host.screen(o).contains("G2-01-S\n洋裝G2/件\n2\n0\nM1/王小姐"));

        o.findViewById(R.id.btn_allyes).performClick();                        // 全取: ordered 2 -> held 2
        Host.idle(200);
        assertTrue(Host.screen(o).contains("G2-01-S\n洋裝G2/件\n0\n2\nM1/王小姐"));
        o.findViewById(R.id.btn_save).performClick();                          // 轉單
        assertTrue(o.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        // the hold line keeps the decimal price and cost: 2 x 700.5, 2 x 400.5
        assertEquals("A6M1;R;Y;2;1401;801", q(m, "select FORMNO,ISCONFIRM,ISCHECK,UNIT,SUBPRICE,ACOST from qitems where GOODSNOS='G2-01-S'"));
        assertEquals("R;2;1401", q(m, "select ISCONFIRM,ATOT,ASUM from qhead order by FORMNO desc"));   // the emptied pre-order head is gone
    }

    @Test
    public void noPreOrderOfTheGoodsClosesWithNothingChanged() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G1");
        // Goods menu entry 6 opens the pre-order screen for this goods, which has no pre-orders.
        Intent oi = childMenu(manageItem(), 6);
        assertEquals(1, oi.getIntExtra("GalleryMode", 0));
        GalleryViewO o = open(GalleryViewO.class, oi);
        assertTrue(o.isFinishing());
        // The result extra is present and 0; the default of -1 would show up if it were missing.
        assertEquals(0, shadowOf(o).getResultIntent().getIntExtra("GVPO_modify", -1));
    }

    @Test
    public void convertPressedWhileTheCloudListIsPendingDoesNothing() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G1");
        Utilis.putIni(ctx, "SYS", "IMPORT", "1", 3);
        // This points at a port where nothing answers, so the cloud list never arrives.
        Utilis.putIni(ctx, "SYS", "IMPORT", "127.0.0.1:1", 1);                   // the cloud host does not answer
        GalleryViewO o = open(GalleryViewO.class, childMenu(manageItem(), 6));
        o.findViewById(R.id.btn_save).performClick();                          // 轉單 with no list
        assertFalse(o.isFinishing());
    }

    @Test
    public void holdToSaleWithALineOffItsHoldFormCommitsNothing() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G2");
        // two held lines of M1: one on its hold form A6M1, one on another form, which 轉單 does not look in
        for (String[] l : new String[][]{{"A6M1", "G2-01-S"}, {"A30002", "G2-02-S"}}) {
            sql(ctx, "insert into qitems(TR,ID,QKIND,FORMNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,USER,USERNAME,DEPTNO,"
                    + "GOODSNO,GOODSNOS,GOODSNAME,UNIT1,COLOR,SIZE,UNIT,UNIT30,UNITPRICE,DISCOUNT,SUBPRICE,P1,PIC)"
                    + " values('Y0',1004,'30',?,'2024-03-01','240301100000','R','Y','M1','王小姐','A',"
                    + "'G2',?,'洋裝G2','件','01','S',2,2,700,100,1400,400,'')", l[0], l[1]);
        }
        Intent oi = new Intent(ctx, GalleryViewO.class);                       // as QCustff's 留貨轉銷貨 opens it
        oi.putExtra("GalleryUser", "M1");
        oi.putExtra("GalleryGoods", "");
        oi.putExtra("GalleryASK", " and USER='M1' ");
        oi.putExtra("GalleryQKIND", "30");
        // The form number is the one PosUtilis.getFno gives for customer M1 and kind 30.
        oi.putExtra("FormNo", PosUtilis.getFno(ctx, "M1", "30", 0));
        oi.putExtra("GalleryMode", 2);
        GalleryViewO o = open(GalleryViewO.class, oi);
        o.findViewById(R.id.btn_allyes).performClick();                        // 全取: both lines to the sale form
        o.findViewById(R.id.btn_save).performClick();                          // 轉單
        assertFalse(o.isFinishing());
        // Both lines keep their forms and their 2 units, so nothing was committed.
        assertEquals("A30002;2|A6M1;2", q(ctx, "select FORMNO,UNIT30 from qitems order by FORMNO"));
    }

    @Test
    public void distributionWritesAndShipsOneFormPerStore() throws Exception {
        Host.install();
        Context ctx = Robolectric.buildActivity(Activity.class).get();
        seedGoods(ctx, "B001", "G1");
        // Store B, trade type 2, with a 90% discount.
        sql(ctx, "insert into qcust(TR,CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT) values('20','B','分店','2',90)");
        ManageItem mi = manageItem();
        mi.findViewById(R.id.btn_state).performClick();
        Intent vi = shadowOf(mi).getNextStartedActivity();
        // The distribution screen's extra is the batch followed by ";1;0".
        assertEquals("B001;1;0", vi.getStringExtra("GalleryChild"));
        GalleryViewVP vp = open(GalleryViewVP.class, vi);
        vp.findViewById(R.id.deptord).performClick();                          // 門市: the new order holds no lines yet
        vp.findViewById(R.id.deptord).performClick();                          // back to the batch
        vp.findViewById(R.id.btn_number_2).performClick();
        // 2 units for each of the 4 colour/size entries gives 8 units on 4 lines.
        vp.findViewById(R.id.btn_choice_all).performClick();                   // 2 of each colour/size to 分店
        vp.findViewById(R.id.btn_bsave).performClick();                        // 存檔
        String ord = ((android.widget.TextView) vp.findViewById(R.id.ed_deptord)).getText().toString();
        String fno = q(ctx, "select FORMNO from qhead where QKIND='20' and USER='B'");
        // ASUM is 8 x 810 = 6480; EMPID is N20 and EMPNAME is the order text shown on the screen.
        assertEquals("20;N;N20;" + ord + ";8;6480", q(ctx, "select QKIND,ISCONFIRM,EMPID,EMPNAME,ATOT,ASUM from qhead where FORMNO=?", fno));
        // store tier 2 prices at P2 (900) less its 90%: 2 x 810 per line
        assertEquals("4;8;1620", q(ctx, "select count(*),CAST(sum(UNIT20) AS INT),CAST(max(SUBPRICE) AS INT) from qitems where FORMNO=?", fno));
        vp.findViewById(R.id.save_20).performClick();                          // 出貨
        // Shipping closes the screen and confirms the store form.
        assertTrue(vp.isFinishing());
        assertEquals("20;Y", q(ctx, "select TR,ISCONFIRM from qhead where FORMNO=?", fno));
    }

    @Test
    public void pickByPictureAddsColourSizeLinesToTheOpenForm() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        Utilis.putIni(m, "SYS", "DATA_SEND", "1", 7);
        seedGoods(m, "B001", "G2");
        m.findViewById(R.id.layout_insert).performClick();
        QPosff q = Robolectric.buildActivity(QPosff.class, shadowOf(m).getNextStartedActivity()).setup().get();
        q.findViewById(R.id.btn_new).performClick();
        APos a = Robolectric.buildActivity(APos.class, shadowOf(q).getNextStartedActivity()).setup().get();
        String fno = ((android.widget.Button) a.findViewById(R.id.btn_fno)).getText().toString();
        key(a, "g2");                                                           // a goods with colours and sizes
        // Typing g2 on the sale screen starts the picture picker for a result, with request code
        // 6666.
        IntentForResult gvp = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(6666, gvp.requestCode);
        GalleryViewP p = open(GalleryViewP.class, gvp.intent);

        IntentForResult grid = shadowOf(p).getNextStartedActivityForResult();  // one match: its grid opens at once
        AIncome inc = open(AIncome.class, grid.intent);
        inc.findViewById(R.id.btn_number_1).performClick();
        // Quantity 1 and then 全取 put one unit on each colour/size entry.
        inc.findViewById(R.id.btn_choice_all).performClick();
        inc.findViewById(R.id.btn_save).performClick();
        // The grid's result is passed back to the picker by hand, which is what the platform would
        // do on return.
        shadowOf(p).receiveResult(grid.intent, shadowOf(inc).getResultCode(), shadowOf(inc).getResultIntent());
        assertEquals("G2-01-M;1|G2-01-S;1|G2-02-M;1|G2-02-S;1",
                q(m, "select GOODSNOS,UNIT30 from qitems where FORMNO=? order by GOODSNOS", fno));
        // HANDNO totals the four lines of one unit each.
        assertEquals("+4", q(m, "select HANDNO from qhead where FORMNO=?", fno));

        p.findViewById(R.id.btn_gryexit).performClick();
        // GVP_modify 1 tells the sale screen that its form changed.
        assertEquals(1, shadowOf(p).getResultIntent().getIntExtra("GVP_modify", 0));
    }
}
