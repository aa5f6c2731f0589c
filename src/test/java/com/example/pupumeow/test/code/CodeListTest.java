/*
 * Drives the code-table screens as a user would: MainMenu, then StockManage, then ACode, whose
 * rows each open a CodeList for one table, whose add button or tapped row opens that table's
 * editor. Each test starts from a fresh install, steps through the screens with the helpers at the
 * top, and checks the main DB afterwards with Shop.q. The first test adds one entry to every
 * table, including photos from the camera and the gallery. The second tests which deletes are
 * refused: rows in use, the country table, and users without rights or at a branch. The third
 * tests the pricing editor's country picker, its cost figure, and its rights check.
 */
package com.example.pupumeow.test.code;

import static com.example.pupumeow.test.Shop.jpeg;
import static com.example.pupumeow.test.Shop.open;
import static com.example.pupumeow.test.Shop.q;
import static com.example.pupumeow.test.Shop.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;
import com.example.pupumeow.test.main.ACode;
import com.example.pupumeow.test.main.MainMenu;
import com.example.pupumeow.test.main.StockManage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Code tables: ACode → CodeList → AddX editors, standalone (IMPORT slot 3 = 0). */
@RunWith(RobolectricTestRunner.class)
public class CodeListTest {

    /** MainMenu → StockManage → row 6 (代碼設定) → ACode. */
    static ACode openACode() {
        // Row 6 of StockManage is reached through the layout_csetting tile, the same way
        // Shop.manageItem reaches row 1.
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        m.findViewById(R.id.layout_csetting).performClick();
        StockManage s = open(m, StockManage.class);
        shadowOf((ListView) s.findViewById(R.id.listview)).performItemClick(6);
        return open(s, ACode.class);
    }

    /**
     * Every caller reopens the list through ACode rather than reusing an earlier CodeList.
     * code_mode must equal the ACode row tapped, so row n of ACode always means the same table.
     */
    static CodeList openList(ACode ac, int row) {
        shadowOf((ListView) ac.findViewById(R.id.list_param)).performItemClick(row);
        CodeList cl = open(ac, CodeList.class);
        assertEquals(row, cl.getIntent().getIntExtra("code_mode", -1));
        return cl;
    }

    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Long press on row pos of the list, then 刪除. */
    static void delete(CodeList cl, int pos) {
        ListView lv = cl.findViewById(R.id.list_param);
        // The long-press listener is called directly with a null view and id 0, so only the
        // position matters. The dialog it opens lists 刪除 as item 1.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, 0);
        Host.pick(1);
    }

    @Test
    public void eachCodeTableIsAddedThroughItsEditor() throws Exception {
        // Each test installs again, so the tables hold only what install creates plus what the
        // test adds.
        Host.install();
        ACode ac = openACode();

        CodeList cl = openList(ac, 0);
        cl.findViewById(R.id.btn_add).performClick();
        AddCountry country = open(cl, AddCountry.class);
        set(country, R.id.edit_name, "日本");
        set(country, R.id.edit_rate, "0.25");
        // A save that succeeds finishes the editor; the later saves rely on this without checking
        // it.
        country.findViewById(R.id.btn_save).performClick();
        assertTrue(country.isFinishing());

        cl = openList(ac, 1);
        cl.findViewById(R.id.btn_add).performClick();
        AddCategory cat = open(cl, AddCategory.class);
        set(cat, R.id.edit_desc, "上衣");
        set(cat, R.id.edit_addcost, "20");
        cat.findViewById(R.id.btn_save).performClick();

        cl = openList(ac, 2);
        cl.findViewById(R.id.btn_add).performClick();
        AddColor color = open(cl, AddColor.class);
        set(color, R.id.edit_number, "01");
        set(color, R.id.edit_name, "紅");
        color.findViewById(R.id.btn_save).performClick();
        // A second colour editor is opened on a fresh list. Its number "1" must count as separate
        // from "01", not as a match inside it.
        cl = openList(ac, 2);
        cl.findViewById(R.id.btn_add).performClick();
        color = open(cl, AddColor.class);
        set(color, R.id.edit_number, "1");                            // inside "01", yet a number of its own
        set(color, R.id.edit_name, "藍");
        color.findViewById(R.id.btn_save).performClick();
        cl = openList(ac, 2);
        cl.findViewById(R.id.btn_add).performClick();
        color = open(cl, AddColor.class);
        set(color, R.id.edit_number, "01");                           // taken
        set(color, R.id.edit_name, "綠");
        color.findViewById(R.id.btn_save).performClick();
        // A third colour reusing "01" is refused, so the asserts at the end expect exactly two
        // colour rows.
        assertEquals("此顏色代碼已經使用", ShadowToast.getTextOfLatestToast());

        cl = openList(ac, 3);
        cl.findViewById(R.id.btn_add).performClick();
        AddSize size = open(cl, AddSize.class);
        set(size, R.id.edit_size, "S，M，L");
        // The sizes were typed with full-width commas; the edit-mode check further down expects
        // ASCII commas back.
        size.findViewById(R.id.btn_save).performClick();

        cl = openList(ac, 4);
        cl.findViewById(R.id.btn_add).performClick();
        AddPricing pri = open(cl, AddPricing.class);
        set(pri, R.id.edit_p0, "300");
        set(pri, R.id.edit_p5, "590");
        pri.findViewById(R.id.btn_save).performClick();

        cl = openList(ac, 5);
        cl.findViewById(R.id.btn_add).performClick();
        AddElements ele = open(cl, AddElements.class);
        // With no name or value pair filled in, the elements editor refuses to save and stays
        // open.
        ele.findViewById(R.id.btn_save).performClick();                // nothing typed yet
        assertEquals("請至少建立一筆完整的資料", ShadowToast.getTextOfLatestToast());
        assertFalse(ele.isFinishing());
        set(ele, R.id.edit_name1, "棉");
        set(ele, R.id.edit_value1, "100");
        ele.findViewById(R.id.btn_save).performClick();

        // the device's storage is mounted (Host.prepare leaves Robolectric's default, "removed")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without mounted storage the wash editor has nowhere to keep its icon files.
        cl = openList(ac, 6);
        cl.findViewById(R.id.btn_add).performClick();
        AddWash wash = open(cl, AddWash.class);
        ListView icons = wash.findViewById(R.id.listview);
        // Robolectric creates no list rows until populateItems runs, so getChildAt(1) would be
        // null without it.
        shadowOf(icons).populateItems();
        ((CheckBox) icons.getChildAt(1).findViewById(R.id.chkbox)).setChecked(true);
        wash.findViewById(R.id.btn_save).performClick();

        cl = openList(ac, 7);
        cl.findViewById(R.id.btn_add).performClick();
        AddMacc macc = open(cl, AddMacc.class);
        macc.findViewById(R.id.img_acc).performClick();
        // Choosing the camera starts an activity for result with EXTRA_OUTPUT naming the file the
        // camera should write.
        Host.pick(0);                                                  // 拍照: the camera writes its file
        IntentForResult cam = shadowOf(macc).getNextStartedActivityForResult();
        File shot = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(shot);
        // The camera's answer carries no data or extras, so the editor has to read back the file
        // it named in EXTRA_OUTPUT.
        shadowOf(macc).receiveResult(cam.intent, Activity.RESULT_OK, new Intent());   // and answers without extras
        set(macc, R.id.edit_accno, "0101");
        set(macc, R.id.edit_accname, "運費");
        macc.findViewById(R.id.btn_save).performClick();

        cl = openList(ac, 8);
        cl.findViewById(R.id.btn_add).performClick();
        AddPpri ppri = open(cl, AddPpri.class);
        set(ppri, R.id.edit_bpri, "590");
        set(ppri, R.id.edit_apri, "390");
        File sideways = new File(Environment.getExternalStorageDirectory(), "DCIM/side.jpg");
        jpeg(sideways);
        // The gallery photo is 60 x 80 and tagged ORIENTATION_ROTATE_90, which checks that the
        // editor reads the EXIF tag.
        ExifInterface tags = new ExifInterface(sideways.getPath());
        tags.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        tags.saveAttributes();
        ppri.findViewById(R.id.img_ppri).performClick();
        Host.pick(1);                                                  // 相本
        // Unlike the camera, the gallery answers with the picture's Uri in the intent's data.
        shadowOf(ppri).receiveResult(shadowOf(ppri).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(sideways)));
        ppri.findViewById(R.id.btn_save).performClick();

        // Install already holds 台灣 at rate 1, so 日本 comes second.
        assertEquals("台灣;1|日本;0.25", q(ac, "select NAME,RATE from qc_country order by _ID"));
        // COUNTRY 1, SEASON 4 were never typed; the editor stores them anyway.
        assertEquals("上衣;1;4;20", q(ac, "select GOODTYPE,COUNTRY,SEASON,ADDCOST from qc_type"));
        // Both colours hold the same PIC value, although none was set in the test.
        assertEquals("01;紅;0XFFC7C7C7|1;藍;0XFFC7C7C7", q(ac, "select NO,TXT,PIC from qc_color order by _ID"));
        // P1 was left empty, yet it is stored as 300: P0 300 times country 1's rate 1 gives 300,
        // as in the last test.
        assertEquals("1;300;300;590", q(ac, "select COUNTRY,P0,P1,P5 from qc_defpri"));
        assertEquals("棉;100", q(ac, "select QUA10,QUA11 from qc_quality"));
        String washes = q(ac, "select WASH10,WASH20 from qc_wash");
        // The pattern requires WASH10 to hold a .png path under cwbuyer/wash/ and WASH20 to be
        // empty, matching the one icon checked.
        assertTrue(washes, washes.matches(".*/cwbuyer/wash/.+\\.png;"));   // the one checked icon, the rest empty
        assertEquals("0101;運費", q(ac, "select QNOM,TXT from qc_macc"));
        String pic = q(ac, "select PIC from qc_macc");
        // The stored path keeps the camera file's name without its extension, and may add a
        // suffix.
        assertTrue(pic, pic.startsWith(shot.getPath().replace(".jpg", "")));
        assertEquals("590;390;2012;4", q(ac, "select BPRI,APRI,YEAR,SEASON from qc_ppri"));
        // PIC names the small copy ending in _s.jpg; dropping _s gives the copy it was made from.
        String upright = q(ac, "select PIC from qc_ppri").replace("_s.jpg", ".jpg");   // the copy the small one is made from
        // The full-size copy must decode 280 pixels wide.
        assertEquals(280, BitmapFactory.decodeFile(upright).getWidth());

        // edit_mode 0: a tapped row opens its editor on that row, and the save updates it
        cl = openList(ac, 3);
        // Tapping a row opens the editor on that row rather than a blank one, and its save updates
        // that row instead of adding a new one.
        shadowOf((ListView) cl.findViewById(R.id.list_param)).performItemClick(0);
        size = open(cl, AddSize.class);
        assertEquals("S,M,L", ((EditText) size.findViewById(R.id.edit_size)).getText().toString());
        set(size, R.id.edit_size, "S,M,L,XL");
        size.findViewById(R.id.btn_save).performClick();
        assertEquals("S,M,L,XL", q(ac, "select SIZES from qc_size"));
    }

    @Test
    public void deleteKeepsCountriesAndCodesInUseAndNeedsRightsAndHeadOffice() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        // The goods row below references GOODSTYPE 1, QUALITY_ID 1, WASH_ID 1 and COUNTRY 1. That
        // makes 上衣, 棉 and 台灣 in use, while 褲子 stays unused.
        sql(m, "insert into qc_type(GOODTYPE,COUNTRY,SEASON,ADDCOST) values('上衣',1,4,0)");
        sql(m, "insert into qc_type(GOODTYPE,COUNTRY,SEASON,ADDCOST) values('褲子',1,4,0)");
        sql(m, "insert into qc_quality(QUA10,QUA11) values('棉','100')");
        sql(m, "insert into qdetail(GOODSNO,GOODSTYPE,QUALITY_ID,WASH_ID,COUNTRY) values('A001',1,1,1,1)");
        ACode ac = openACode();

        CodeList cl = openList(ac, 0);
        // The country table refuses any delete, even of a row no goods use.
        delete(cl, 0);
        assertEquals("不可刪除國家,請用修改或新增!!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", q(ac, "select count(*) from qc_country"));

        cl = openList(ac, 5);
        delete(cl, 0);
        // 棉 is QUALITY_ID 1 of goods A001, so the delete is refused with a toast.
        assertEquals("錯誤!目前此類別尚有資料使用,無法刪除", ShadowToast.getTextOfLatestToast());
        assertEquals("1", q(ac, "select count(*) from qc_quality"));

        cl = openList(ac, 1);
        delete(cl, 0);   // 上衣 is the goods' category
        // No toast is checked here; only the unchanged rows show the refusal.
        assertEquals("上衣|褲子", q(ac, "select GOODTYPE from qc_type order by _ID"));

        // DEPT slot 5 = 1 (no rights): 刪除 does nothing
        Utilis.putIni(ac, "SYS", "DEPT", "1", 5);
        cl = openList(ac, 1);
        // Row 1 is 褲子, which no goods use, so any refusal from here on comes from the DEPT
        // settings.
        delete(cl, 1);
        assertEquals("上衣|褲子", q(ac, "select GOODTYPE from qc_type order by _ID"));
        // a branch (DEPT slot 1 differs from slot 6) may not delete either
        Utilis.putIni(ac, "SYS", "DEPT", "0", 5);
        // With slot 5 back at 0, slot 1 set to B must differ from slot 6 for this refusal.
        Utilis.putIni(ac, "SYS", "DEPT", "B", 1);
        cl = openList(ac, 1);
        delete(cl, 1);
        assertEquals("上衣|褲子", q(ac, "select GOODTYPE from qc_type order by _ID"));

        // With slot 1 at A, the test expects it to match slot 6, so the delete goes through.
        Utilis.putIni(ac, "SYS", "DEPT", "A", 1);
        cl = openList(ac, 1);
        delete(cl, 1);
        assertEquals("刪除資料成功", ShadowToast.getTextOfLatestToast());
        assertEquals("上衣", q(ac, "select GOODTYPE from qc_type order by _ID"));
        // The CodeList on screen now shows one row, without being reopened.
        assertEquals(1, ((ListView) cl.findViewById(R.id.list_param)).getAdapter().getCount());
    }

    @Test
    public void pricingCostIsPriceTimesPickedCountrysRateAndAddNeedsDept5Zero() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        // 日本 becomes the second country (_ID 2), after the one install provides.
        sql(m, "insert into qc_country(NAME,RATE,PIC) values('日本',0.25,'drawable/country_jpn')");
        ACode ac = openACode();
        CodeList cl = openList(ac, 4);
        cl.findViewById(R.id.btn_add).performClick();
        AddPricing pri = open(cl, AddPricing.class);

        pri.findViewById(R.id.img_country).performClick();
        // Tapping the flag starts CodeList for result, acting as a country picker.
        IntentForResult req = shadowOf(pri).getNextStartedActivityForResult();
        // The picker is built from the request intent, so it gets whatever extras AddPricing put
        // there.
        CodeList picker = Robolectric.buildActivity(CodeList.class, req.intent).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.list_param)).performItemClick(1);
        Intent picked = shadowOf(picker).getResultIntent();
        // Row 1 of the picker is the country inserted above, so its id is 2 and its rate 0.25.
        assertEquals(2, picked.getIntExtra("country_id", 0));
        assertEquals("日本", picked.getStringExtra("country_name"));
        assertEquals(0.25, picked.getDoubleExtra("country_rate", 0), 0);
        // Passing the picker's own result code and intent back makes AddPricing handle it as a
        // real pick.
        shadowOf(pri).receiveResult(req.intent, shadowOf(picker).getResultCode(), picked);

        set(pri, R.id.edit_p0, "150");
        // Typing P0 recomputes P1 at once: 150 x 0.25 = 37.5, shown as 37 with the fraction
        // dropped.
        assertEquals("37", ((EditText) pri.findViewById(R.id.edit_p1)).getText().toString());   // 150 x 0.25, whole units
        pri.findViewById(R.id.btn_save).performClick();
        // DEFPRI follows P0, and COUNTRY is the picked id 2, not the default 1.
        assertEquals("2;150;150;37", q(ac, "select COUNTRY,DEFPRI,P0,P1 from qc_defpri"));

        Utilis.putIni(ac, "SYS", "DEPT", "2", 5);
        cl = openList(ac, 4);
        // Intents started earlier are cleared, so the null check below concerns only this click.
        shadowOf(cl).clearNextStartedActivities();
        cl.findViewById(R.id.btn_add).performClick();
        // With DEPT slot 5 set to 2, the add button starts no editor.
        assertNull(shadowOf(cl).getNextStartedActivity());
    }
}
