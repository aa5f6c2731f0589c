package com.example.pupumeow.test.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.PItemData;
import com.example.pupumeow.test.lib.Utilis;
import java.util.LinkedList;

/**
 * Form screen whose behaviour depends on the static kind code myKind: 10 進, 20/21 出, 30/31 銷,
 * 40/41 員購. Both kind fields are static, so every instance shares them.
 */
public class APos extends Activity {
    private static int myKind = 30;
    /**
     * msKind is computed once, when the class loads. Assigning myKind later leaves msKind at "30",
     * and the SQL in getData uses msKind.
     */
    private static String msKind = "" + myKind;
    /**
     * Comma-separated names indexed by each row's nTrade. nTrade must be between 0 and the entry
     * count minus one, or getView throws.
     */
    private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split(",");
    int decimalMode;
    private String msCust;
    private String msFno;
    private int msTrade;
    String rDept;
    private int nHintDisc;
    private int nQhis;
    private String fQhis;
    private PItemData datax;
    private double hisDiscount;

    /**
     * List adapter over mPList, a header-loading method, and the visibility rules for the kind and
     * decimal settings.
     */
    class PItemAdapter extends BaseAdapter {
        LinkedList<PItemData> mPList = new LinkedList<>();

        private LayoutInflater mInflater;

        public PItemAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // The view is inflated only when the list offers none to reuse. Reused views get their
            // holder back from the tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.list_pos, null);
                holder = new ViewHolder();
                holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
                holder.textGoodsNos = (TextView) convertView.findViewById(R.id.text_pgoodsnos);
                holder.textSenter = (TextView) convertView.findViewById(R.id.text_psenter);
                holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
                holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
                holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
                holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
                holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
                holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            //**進銷單隱藏單價
            if (QPosff.PSWD == 1 && ((APos.myKind == 10) || (APos.myKind == 20) || (APos.myKind == 21))) {
                holder.textMoney.setVisibility(View.INVISIBLE);
                holder.textCompany.setVisibility(View.INVISIBLE);
            }
            PItemData datas = new PItemData();
            datas = mPList.get(position);

            holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(datas.mPic, 80, 80));
            holder.textGoodsNos.setText(datas.mGoodsNos + "(" + datas.mUnit1 + ")");
            //textMoney x單價:
            if (decimalMode == 0) {
                holder.textMoney.setText("x單價:" + Math.round(datas.dUnitprice));
            } else {
                holder.textMoney.setText("x單價:" + Utilis.dedb(datas.dUnitprice, 2));
            }
            //=小計：
            if (decimalMode == 0) {
                holder.textCompany.setText("=小計:" + Math.round(datas.dsubprice));
            } else {
                holder.textCompany.setText("=小計:" + Utilis.dedb(datas.dsubprice, 2));
            }
            //textNumber x 折扣
            if (nHintDisc == 0) {
                holder.textNumber.setText("x " + datas.dDiscount);
            } else {
                holder.textNumber.setText("");
            }


            // Kinds 21, 31 and 41 show the same counters as 20, 30 and 40. Any other kind leaves
            // this text as the layout or the previous row set it.
            switch (myKind) {
                case 10://進
                    holder.textImpo.setText("進: " + Math.round(datas.dUnit10) + "件");
                    break;
                case 20://出
                    holder.textImpo.setText("出: " + Math.round(datas.dUnit20) + "件");
                    break;
                case 21://出
                    holder.textImpo.setText("出: " + Math.round(datas.dUnit20) + "件");
                    break;
                case 30://銷
                    holder.textImpo.setText("銷: " + Math.round(datas.dUnit30) + "件");
                    break;
                case 31://銷
                    holder.textImpo.setText("銷: " + Math.round(datas.dUnit30) + "件");
                    break;
                case 40://員購
                    holder.textImpo.setText("員購:" + Math.round(datas.dUnit40) + "件");
                    break;
                case 41://員購
                    holder.textImpo.setText("員購:" + Math.round(datas.dUnit40) + "件");
                    break;
                default:
                    break;
            }

            holder.textName.setText(datas.mGoodsName);
            holder.textSenter.setText(datas.mFinedate);
            if (nHintDisc == 0) {
                holder.textCountry.setText(tradeStr[datas.nTrade] + "(" + datas.mPS + ")");
            } else {
                holder.textCountry.setText(tradeStr[datas.nTrade]);
            }
            return convertView;
        }


        private class ViewHolder {

            ImageView imageItem;
            TextView textGoodsNos;
            TextView textImpo;
            TextView textSenter;
            TextView textName;
            TextView textMoney;
            TextView textNumber;
            TextView textCountry;
            TextView textCompany;
        }

        /**
         * Loads the header of formNo for the current kind into datax, then looks up the partner
         * discount. Finally it calls reItems whether or not a header was found or an error
         * occurred.
         */
        public void getData(Context context, String formNo) {
            SQLiteDatabase db = Utilis.getDB(context);
            try {

                StringBuffer sql = new StringBuffer();
                sql.append("select * from qhead");
                sql.append(" where FORMNO=?");
                sql.append(" and QKIND ='" + msKind + "'");

                // A null formNo is passed as the text "null", because String.valueOf returns that
                // for null.
                Cursor r = db.rawQuery(sql.toString(), new String[]{String.valueOf(formNo)});

                if (r != null) {

                    try {
                        // Only the first matching header row is read.
                        if (r.getCount() > 0) {
                            r.moveToFirst();
                            Toast.makeText(context, msFno + "資料載入中...請稍候!", Toast.LENGTH_SHORT).show();
                            //**此筆表頭資料
                            datax.mTR = r.getString(r.getColumnIndex("TR"));
                            datax.nID = r.getInt(r.getColumnIndex("ID"));
                            datax.mHandno = r.getString(r.getColumnIndex("HANDNO"));
                            datax.mFno = r.getString(r.getColumnIndex("FORMNO"));
                            datax.mFormdate = r.getString(r.getColumnIndex("FORMDATE"));
                            datax.mTime = r.getString(r.getColumnIndex("CREATEDATETIME"));
                            datax.mIsconfirm = r.getString(r.getColumnIndex("ISCONFIRM"));
                            datax.mIscheck = r.getString(r.getColumnIndex("ISCHECK"));
                            datax.mEmpid = r.getString(r.getColumnIndex("EMPID"));
                            datax.mEmpname = r.getString(r.getColumnIndex("EMPNAME"));
                            datax.mUser = r.getString(r.getColumnIndex("USER"));
                            msCust = datax.mUser;

                            datax.mUsername = r.getString(r.getColumnIndex("USERNAME"));
                            datax.nTrade = r.getInt(r.getColumnIndex("TRADETYPE"));
                            msTrade = datax.nTrade;
                            datax.mDeptno = r.getString(r.getColumnIndex("DEPTNO"));
                            // A null or empty DEPTNO falls back to rDept.
                            if (datax.mDeptno == null) {
                                datax.mDeptno = rDept;
                            } else if (datax.mDeptno.length() <= 0) {
                                datax.mDeptno = rDept;
                            }
                            datax.mOrddate = r.getString(r.getColumnIndex("ORDDATE"));
                            datax.mFinedate = r.getString(r.getColumnIndex("FINEDATE"));
                            datax.mIslist = r.getString(r.getColumnIndex("ISLIST"));
                            datax.mBankno = r.getString(r.getColumnIndex("BANKNO"));
                            datax.mBankname = r.getString(r.getColumnIndex("BANKNAME"));
                            datax.dOrdcash = r.getDouble(r.getColumnIndex("ORDCASH"));
                            datax.dOrdcard = r.getDouble(r.getColumnIndex("ORDCARD"));
                            datax.dCash = r.getDouble(r.getColumnIndex("CASH"));
                            datax.dCard = r.getDouble(r.getColumnIndex("CARD"));
                            datax.dAtot = r.getDouble(r.getColumnIndex("ATOT"));
                            datax.dAsum = r.getDouble(r.getColumnIndex("ASUM"));
                            datax.dBsum = r.getDouble(r.getColumnIndex("BSUM"));
                            datax.dCosts = r.getDouble(r.getColumnIndex("COSTS"));
                            datax.dTuresum = r.getDouble(r.getColumnIndex("TURESUM"));
                            datax.dDismoney = r.getDouble(r.getColumnIndex("DISMONEY"));
                            datax.dAtm = r.getDouble(r.getColumnIndex("ATM"));
                            datax.dTrcash = r.getDouble(r.getColumnIndex("TRCASH"));
                            datax.mAtmdate = r.getString(r.getColumnIndex("ATMDATE"));
                            datax.mhPs = r.getString(r.getColumnIndex("PS"));
                            datax.mhPs1 = r.getString(r.getColumnIndex("PS1"));
                            datax.mhPs2 = r.getString(r.getColumnIndex("PS2"));
                            // HANDNO holds "+inc-dec". For "+5-3", dInc gets toInt("5") and dMic
                            // gets toInt("-3"), with the sign kept. The "-" must come after the
                            // first character. With only "+", e.g. "+7", dMic is 0.
                            if (datax.mHandno == null) {
                                datax.dInc = 0;
                                datax.dMic = 0;
                            } else if (datax.mHandno.length() > 0) {
                                if ((datax.mHandno.indexOf("+") >= 0) && (datax.mHandno.indexOf("-") > 0)) {
                                    //*增加
                                    datax.dInc = Utilis.toInt(datax.mHandno.substring(datax.mHandno.indexOf("+") + 1, datax.mHandno.indexOf("-")));
                                    //*減少
                                    datax.dMic = Utilis.toInt(datax.mHandno.substring(datax.mHandno.indexOf("-")));
                                } else if (datax.mHandno.indexOf("+") >= 0) {
                                    //*增加
                                    datax.dInc = Utilis.toInt(datax.mHandno.substring(datax.mHandno.indexOf("+") + 1));
                                    //*減少
                                    datax.dMic = 0;
                                } else {
                                    datax.dInc = 0;
                                    datax.dMic = 0;
                                }
                            } else {
                                datax.dInc = 0;
                                datax.dMic = 0;
                            }
                            ((Button) findViewById(R.id.btn_receive)).setText(datax.dAsum + "");
                            ((Button) findViewById(R.id.btn_inc)).setText(datax.dInc + "");
                            ((Button) findViewById(R.id.btn_mic)).setText(datax.dMic + "");
                            ((Button) findViewById(R.id.edps1)).setText(datax.mhPs1 + "");
                            ((Button) findViewById(R.id.edps)).setText(datax.mhPs + "");

                            // The buffer is emptied so the second query can reuse it.
                            sql = sql.delete(0, sql.toString().length());
                            // Kind 10 takes its discount from the supplier table. Other kinds use
                            // the customer table, with TR set to the kind's first digit plus "0",
                            // e.g. kind "31" matches TR '30'.
                            if (msKind.equalsIgnoreCase("10")) {//**折扣從廠商抓
                                sql.append("select DISCOUNT,EMPID from qfact where  FACTNO=?");
                            } else {
                                sql.append("select DISCOUNT,S2 from qcust where  CUSTNO=? and TR= '" + msKind.substring(0, 1) + "0'");
                            }
                            // msCust was set from the header's USER column above. A null value is
                            // sent as "null".
                            Cursor rr = db.rawQuery(sql.toString(), new String[]{String.valueOf(msCust)});
                            // fQhis and hisDiscount change only when a partner row matches.
                            // Otherwise they keep their earlier values.
                            if (rr.getCount() > 0) {
                                rr.moveToFirst();
                                datax.dDiscount = rr.getDouble(0);
                                fQhis = rr.getString(1);
                                hisDiscount = datax.dDiscount;
                                ((Button) findViewById(R.id.btn_100)).setText("" + datax.dDiscount);
                                // The discount button shows only for discounts of 90 or more, and
                                // only while nHintDisc is not 1.
                                if (datax.dDiscount < 90 || nHintDisc == 1) {
                                    ((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
                                } else {
                                    ((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
                                }

                            }
                            rr.close();

                            // Only "1" selects standard pricing (nQhis 0). Any other value selects
                            // history (nQhis 1).
                            if (!fQhis.equalsIgnoreCase("1")) {
                                nQhis = 1;
                                ((Button) findViewById(R.id.btn_dis03)).setText("歷史");
                            } else {
                                nQhis = 0;
                                ((Button) findViewById(R.id.btn_dis03)).setText("標準");
                            }

                            // Screen setup runs only after a header row has been loaded.
                            iniMode();
                            iniScreenData();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        r.close();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The database is closed before reItems runs. reItems runs even when no header was
            // found.
            db.close();

            reItems(APos.this, formNo);
        }

    }
}
