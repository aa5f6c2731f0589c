/*
 * Backs an Android list of accounts. A caller hands in a linked list of ManageAccount.AccountData
 * through setData, and getView inflates or reuses one row per entry, filling its icon, name, rate,
 * initial amount and current amount. Row views are recycled through a ViewHolder stored as the
 * view's tag, so the child views are looked up only when a new row is inflated. getItem and
 * getItemId return the position itself rather than the record.
 */
package com.example.pupumeow.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.main.ManageAccount;

import java.util.LinkedList;

public class AccountAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private int[] mIcon = {
            R.drawable.m1, R.drawable.m2, R.drawable.m3,
            R.drawable.m4, R.drawable.m5, R.drawable.m6, R.drawable.m6
    };
    private String[] mAccountName = {
            "現金", "臺灣銀行", "現金(人民幣)", "悠遊卡", "iCash卡", "現金(美金)", "信用卡-台新卡"
    };
    private String[] mRate = {
            "1:1", "1:1", "4.4:1", "1:1", "1:1", "1:1", "30:1"
    };
    private String[] mInitMoney = {
            "0"
    };
    private String[] mMoney = {
            "0"
    };

    /**
     * Holds the rows shown. The constructor and setData keep it non-null, so getCount never sees
     * null.
     */
    public LinkedList<ManageAccount.AccountData> mList = null;

    public AccountAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mList = new LinkedList<ManageAccount.AccountData>();
    }

    public int getCount() {
        return mList.size();
    }

    /**
     * Replaces the list by reference, not by copy. Passing null yields an empty list, so getCount
     * then returns 0.
     */
    public void setData(LinkedList<ManageAccount.AccountData> lsdata) {
        mList = lsdata;
        if (mList == null) {
            mList = new LinkedList<ManageAccount.AccountData>();
        }
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available, so the child views are looked up
        // once and cached in the holder tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_manage_account, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_country);
            holder.textName = (TextView) convertView.findViewById(R.id.text_name);
            holder.textRate = (TextView) convertView.findViewById(R.id.text_rate);
            // In this layout the initial amount goes into the view with id text_latitude and the
            // current amount into text_longitude.
            holder.textInitMoney = (TextView) convertView.findViewById(R.id.text_latitude);
            holder.textMoney = (TextView) convertView.findViewById(R.id.text_longitude);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // A position past the list end throws here. The catch below logs it and returns the
            // row as inflated or as last filled.
            ManageAccount.AccountData data = mList.get(position);
            // A null entry leaves the row's previous contents in place.
            if (data == null) {
                return convertView;
            }
            holder.icon.setImageResource(getIcon(data.nPic));
            holder.textName.setText(data.strText);
            // ":1" is appended to the stored rate, so a rate of 4.4 displays as 4.4:1.
            holder.textRate.setText("匯率: " + data.strRate + ":1");
            holder.textInitMoney.setText("初始 : " + data.nInit);
            holder.textMoney.setText("$ : " + data.nMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    // Maps the account picture number (1-6) to its drawable; anything else falls back to m1
    private int getIcon(int pos) {
        int image = R.drawable.m1;
        switch (pos) {
            case 1:
                image = R.drawable.m1;
                break;
            case 2:
                image = R.drawable.m2;
                break;
            case 3:
                image = R.drawable.m3;
                break;
            case 4:
                image = R.drawable.m4;
                break;
            case 5:
                image = R.drawable.m5;
                break;
            case 6:
                image = R.drawable.m6;
                break;
            default:
                break;
        }
        return image;
    }

    /**
     * Caches the row's child views so getView can refill a recycled row without looking them up
     * again.
     */
    private class ViewHolder {
        ImageView icon;
        TextView textName;
        TextView textRate;
        TextView textInitMoney;
        TextView textMoney;
    }

}
