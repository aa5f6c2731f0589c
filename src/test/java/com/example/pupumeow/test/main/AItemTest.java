/*
 * Robolectric tests for the goods editor (AItem), opened from ManageItem's new or edit buttons.
 * Each test starts from a fresh Host.install() and seeds rows with sql. It then types into the
 * screen's fields and presses save, and checks the stored qdetail and qitems rows with q, which in
 * the expected strings joins columns with ';' and rows with '|'. Screens that AItem starts
 * (search, fabric list, code picker, gallery) are built by hand from the intent AItem started.
 * Their result code and intent are handed back to AItem through receiveResult, in the order the
 * real screens would answer.
 */
package com.example.pupumeow.test.main;

import static com.example.pupumeow.test.Shop.jpeg;
import static com.example.pupumeow.test.Shop.manageItem;
import static com.example.pupumeow.test.Shop.open;
import static com.example.pupumeow.test.Shop.q;
import static com.example.pupumeow.test.Shop.sql;
import static com.example.pupumeow.test.main.ManageItemTest.firstStep;
import static com.example.pupumeow.test.main.ManageItemTest.seedGoods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.example.pupumeow.test.Host;
import com.example.pupumeow.test.R;
import com.example.pupumeow.test.code.CodeList;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AItem's numbering (AppUtil.getItemNo) and duplicate rule; appending found goods (AShowSearch) with AElements' codes. */
@RunWith(RobolectricTestRunner.class)
public class AItemTest {

    /**
     * Gives a new-goods AItem with its guided first step already passed, so each test begins at
     * the plain form. Callers must run Host.install() first, because manageItem opens the goods
     * master on whatever database is installed.
     */
    static AItem newItem() throws Exception {
        ManageItem mi = manageItem();
        mi.findViewById(R.id.btn_new).performClick();
        AItem ai = open(mi, AItem.class);
        firstStep(ai);   // the guided first step's category list, left unanswered
        return ai;
    }

    /**
     * Reads an EditText's current text; the cast fails if the id names any other kind of view.
     */
    static String text(AItem ai, int id) {
        return ((EditText) ai.findViewById(id)).getText().toString();
    }

    @Test
    public void goodsNumberIsNextInItsBatchAndMayNotRepeat() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Seeds four goods in batch B01. B010099 has one more digit than the rest, and C01009 has
        // another prefix, so only B01001 and B01007 share B01's six-character numbering.
        for (String g : new String[] {"B01001", "B01007", "B010099", "C01009"}) {
            sql(m, "insert into qdetail(BATCH,GOODSNO,SOURCENO,SUPPLY,COUNTRY,CREATEDATETIME) values('B01',?,'B01','F01',1,'2026-01-01')", g);
        }
        AItem ai = newItem();
        ((EditText) ai.findViewById(R.id.edit_batch)).setText("b01");
        // The batch is typed in lower case, yet the source number shows B01, so the batch is
        // upper-cased before it is copied.
        assertEquals("B01", text(ai, R.id.edit_source_number));
        // The next number is the highest six-character B01 number plus one: B01007 gives B01008,
        // and the seven-character B010099 is not counted.
        assertEquals("B01008", text(ai, R.id.edit_goods_number));   // B010099 is another numbering
        ((EditText) ai.findViewById(R.id.edit_batch)).setText("x9");
        // A batch with no goods yet starts its numbering at 001, giving X9001.
        assertEquals("X9001", text(ai, R.id.edit_goods_number));

        ((EditText) ai.findViewById(R.id.edit_supply)).setText("F01");
        ((EditText) ai.findViewById(R.id.edit_goods_number)).setText("b01007");
        // The goods number b01007 is typed in lower case and still counts as a repeat of the
        // stored B01007.
        ai.findViewById(R.id.btn_save).performClick();
        // A refused save keeps the screen open and only shows the toast.
        assertFalse(ai.isFinishing());
        assertEquals("新增的主貨號重複了,請檢查或重新輸入 !!", ShadowToast.getTextOfLatestToast());
        // Still the four seeded rows, so the refused save wrote nothing.
        assertEquals("4", q(ai, "select count(*) from qdetail"));
    }

    @Test
    public void goodsIsSavedWhenNoMoneyAccountIsLeft() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Empties the account table, leaving the save no account to book against.
        sql(m, "delete from account");                                  // ManageAccount 刪除 of every account
        AItem ai = newItem();
        ((EditText) ai.findViewById(R.id.edit_batch)).setText("B01");
        ((EditText) ai.findViewById(R.id.edit_supply)).setText("F01");
        // With batch and supplier filled in, the save must still insert the goods row even though
        // no account is left.
        ai.findViewById(R.id.btn_save).performClick();
        assertEquals("1", q(ai, "select count(*) from qdetail where BATCH='B01'"));
    }

    @Test
    public void pickedPictureIsWrittenWhereTheGoodsPointsToIt() throws Exception {
        Host.install();
        AItem ai = newItem();
        ((EditText) ai.findViewById(R.id.edit_batch)).setText("B01");
        ((EditText) ai.findViewById(R.id.edit_supply)).setText("F01");
        // The photo lives under external storage's DCIM folder, which the picked URI then points
        // to.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        jpeg(photo);
        // Marks the photo as rotated 90 degrees in its EXIF tags, so the saved copy is only
        // upright if the editor reads that tag.
        ExifInterface tags = new ExifInterface(photo.getPath());        // taken with the phone on its side
        tags.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        tags.saveAttributes();
        // On AItem this id is the photo button, which asks for a picture through a chooser intent.
        ai.findViewById(R.id.btn_new).performClick();                  // 相片: the gallery is asked for one
        IntentForResult pick = shadowOf(ai).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Answers the chooser as the gallery would, with the photo's file URI as the result data.
        shadowOf(ai).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ai.findViewById(R.id.btn_save).performClick();
        // PIC holds the path of the stored copy, not the picture itself, so the file is decoded
        // from that path.
        Bitmap stored = BitmapFactory.decodeFile(q(ai, "select PIC from qdetail where BATCH='B01'"));
        // A width of 280 after decoding shows that the stored copy was turned by the EXIF
        // rotation.
        assertEquals(280, stored.getWidth());                          // turned upright
        // The centre pixel must still be strongly red, so the image content survived the rotation
        // and re-encoding.
        assertTrue(Color.red(stored.getPixel(140, 105)) > 200);
    }

    @Test
    public void foundGoodsIsAppendedToNewBatchWithItsGridZeroedAndChosenCodes() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Two fabric codes: pure cotton, then a 60/40 cotton and linen mix. The second one is the
        // code picked later, and it is saved as QUALITY_ID 2.
        seedGoods(m);
        sql(m, "insert into qc_quality(QUA10,QUA11) values('棉','100')");
        sql(m, "insert into qc_quality(QUA10,QUA11,QUA20,QUA21) values('棉','60','麻','40')");
        AItem ai = newItem();
        ((EditText) ai.findViewById(R.id.edit_batch)).setText("B02");

        // 商品編號 → 搜尋編號 lists the goods whose number holds the text (AShowSearch)
        ai.findViewById(R.id.edit_goods_number).performClick();
        // Clicking the goods number opens the search dialog; its first field takes the text to
        // search for.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_source_1)).setText("B010");
        // The positive button starts AShowSearch for a result; the idle lets any posted work run
        // first.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        IntentForResult req = shadowOf(ai).getNextStartedActivityForResult();
        AShowSearch search = Robolectric.buildActivity(AShowSearch.class, req.intent).setup().get();
        // Only B01001 of the seeded goods holds B010 in its number, hence one hit.
        assertEquals("搜尋結果共 (1) 筆", search.getTitle().toString());
        shadowOf((ListView) search.findViewById(R.id.listview)).performItemClick(0);
        // Hands the search's row-click result back to AItem, as the framework would on return.
        shadowOf(ai).receiveResult(req.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The found goods fills the number and name, but the batch stays the B02 that was typed,
        // so the goods is appended to the new batch.
        assertEquals("B01001", text(ai, R.id.edit_goods_number));
        assertEquals("T恤", text(ai, R.id.edit_itemname));
        assertEquals("B02", text(ai, R.id.edit_batch));

        // 成分 → fabric list → CodeList picker (mode 5) → the chosen code comes back through AElements
        ai.findViewById(R.id.btn_remind).performClick();
        // The fabric button opens AElements; its first row starts CodeList for a pick.
        req = shadowOf(ai).getNextStartedActivityForResult();
        AElements el = Robolectric.buildActivity(AElements.class, req.intent).setup().get();
        shadowOf((ListView) el.findViewById(R.id.listview1)).performItemClick(0);
        IntentForResult pick = shadowOf(el).getNextStartedActivityForResult();
        // Mode 5 is the code list the fabric row asks for, and the test holds it to that value.
        assertEquals(5, pick.intent.getIntExtra("code_mode", 0));
        CodeList cl = Robolectric.buildActivity(CodeList.class, pick.intent).setup().get();
        // Row 1 is the second fabric code, the 60/40 mix.
        shadowOf((ListView) cl.findViewById(R.id.list_param)).performItemClick(1);
        shadowOf(el).receiveResult(pick.intent, shadowOf(cl).getResultCode(), shadowOf(cl).getResultIntent());
        // The setting button closes AElements with the chosen code, which then goes back to AItem.
        el.findViewById(R.id.btn_setting).performClick();
        shadowOf(ai).receiveResult(req.intent, shadowOf(el).getResultCode(), shadowOf(el).getResultIntent());

        ai.findViewById(R.id.btn_save).performClick();
        // The colours and sizes are kept from the found goods, while the stock grid INLIST and
        // IMPO are zeroed. QUALITY_ID is 2, from the picked fabric code.
        assertEquals("B02;B01001;紅，藍;S,M;0,0，0,0;0;2",
                q(ai, "select BATCH,GOODSNO,COLOR,SIZE,INLIST,IMPO,QUALITY_ID from qdetail where BATCH='B02'"));
    }

    @Test
    public void editedNameAndPriceReachSameGoodsInOtherBatchesAndFormLines() throws Exception {
        Host.install();
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        seedGoods(m);
        // The same goods number also sits in batch B00, and a form line in qitems refers to it, so
        // the test can check that an edit reaches both.
        sql(m, "insert into qdetail(BATCH,GOODSNO,SOURCENO,SUPPLY,COUNTRY,GOODSTYPE,GOODSNAME,P0,CREATEDATETIME,PIC) "
                + "values('B00','B01001','B00','F01',1,1,'T恤',100,'2025-01-01','')");
        sql(m, "insert into qitems(QKIND,FORMNO,GOODSNO,GOODSNAME,P0,UNIT10,PIC) values('10','A1100001','B01001','T恤',100,5,'')");
        ManageItem mi = manageItem();
        // First child of the first group in ManageItem's menu is 編輯, which opens AItem on the
        // existing goods.
        ManageItemTest.childMenu(mi, 0, 0, 0);   // 編輯
        AItem ai = open(mi, AItem.class);
        // item_mode 1 is the edit mode the menu passes, as opposed to the new-goods path.
        assertEquals(1, ai.getIntent().getIntExtra("item_mode", 0));
        assertEquals("B01001", text(ai, R.id.edit_goods_number));
        ((EditText) ai.findViewById(R.id.edit_itemname)).setText("長T");
        ((EditText) ai.findViewById(R.id.edit_inprice)).setText("120");
        ai.findViewById(R.id.btn_save).performClick();
        // Name and in-price reach every batch's row of that goods number, not only the edited
        // batch.
        assertEquals("B00;長T;120|B01;長T;120", q(ai, "select BATCH,GOODSNAME,P0 from qdetail order by BATCH"));
        // The B01 row keeps its own stock grid and IMPO 10, so only name and price are spread to
        // the other rows.
        assertEquals("1;1,2，3,4;10", q(ai, "select count(*),INLIST,IMPO from qdetail where BATCH='B01'"));
        // The form line takes the new name and price but keeps its quantity of 5.
        assertEquals("長T;120;5", q(ai, "select GOODSNAME,P0,UNIT10 from qitems"));
    }
}
