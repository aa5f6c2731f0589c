/*
 * Binds a list of key-value maps to rows of the cust_adapter layout, putting six strings into text
 * views and two image paths into image views. The from keys and to view ids are copied into arrays
 * at construction, and getView reads them by fixed index. The to array must hold at least eight
 * ids and from at least nine keys: keys 0 to 5 feed the text views, key 8 the first image and key
 * 7 the second. Each value is cast to String, so a map holding another type under these keys
 * throws at that cast.
 */
package com.example.pupumeow.test.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.lib.Utilis;

import java.util.HashMap;
import java.util.List;

/*
 * 重新定義MyAdapter，以SimpleAdapter為主體，並加入圖片檔處理
 */
public class MyAdapter1 extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<HashMap<String, Object>> list = null;
	private String[] keyString = null;
	private String itemString = null;
	private int[] idValue = null;

	public MyAdapter1(Context context, List<HashMap<String, Object>> data,
			String[] from, int[] to) {
		this.context = context;
		this.list = data;
		keyString = new String[from.length];
		idValue = new int[to.length];
		// The arrays are copied, so later changes to the caller's from and to arrays do not shift
		// the mapping.
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, idValue, 0, to.length);
		this.inflater = LayoutInflater.from(context); // 取得 LayoutInflater 型態 object
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder = null;

		// holder is set to null just above, so this branch runs on each call: a fresh holder is
		// built and the eight views are looked up again, while a given convertView is still
		// reused.
		if (holder == null) {
			holder = new ViewHolder1();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cust_adapter, null); // 取出cust_adapter.xml的listview物件
			}

			// Ids 0 to 5 go to tv, tv2, tv5, tv6, tv7 and tv1 in that order, matching keys 0 to 5
			// below; ids 6 and 7 are the two image views.
			holder.tv = (TextView) convertView.findViewById(idValue[0]);
			holder.tv2 = (TextView) convertView.findViewById(idValue[1]);
			holder.tv5 = (TextView) convertView.findViewById(idValue[2]);
			holder.tv6 = (TextView) convertView.findViewById(idValue[3]);
			holder.tv7 = (TextView) convertView.findViewById(idValue[4]);
			holder.tv1 = (TextView) convertView.findViewById(idValue[5]);
			holder.iv1 = (ImageView) convertView.findViewById(idValue[6]);
			holder.iv2 = (ImageView) convertView.findViewById(idValue[7]);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}

		 HashMap<String, Object> gcust = list.get(position);

		// A null map skips all binding, so a reused row keeps whatever its views showed before.
		if (gcust != null) {
			itemString = (String) gcust.get(keyString[0]);
			holder.tv.setText(itemString);
			itemString = (String) gcust.get(keyString[1]);
			holder.tv2.setText(itemString);
			itemString = (String) gcust.get(keyString[2]);
			holder.tv5.setText(itemString);
			itemString = (String) gcust.get(keyString[3]);
			holder.tv6.setText(itemString);
			itemString = (String) gcust.get(keyString[4]);
			holder.tv7.setText(itemString);
			itemString = (String) gcust.get(keyString[5]);
			holder.tv1.setText(itemString);
			itemString = (String) gcust.get(keyString[8]);
			
			if (itemString != null && itemString.length() > 0) {
				// A value without "drawable/" is loaded as a bitmap at 80 by 80; if that returns
				// null, iv1 shows m053, as it does for a null or empty value.
				if (itemString.indexOf("drawable/")<0) { 	//非資源檔
					Bitmap bmp = Utilis.getLimitBitmap(itemString, 80, 80);
		   			if (bmp != null) holder.iv1.setImageBitmap(bmp); else holder.iv1.setImageResource(R.drawable.m053);
				} else {										//資源檔
					// A value containing drawable/ is treated as a resource reference and passed
					// to Utilis.getResourceImage instead of being loaded as a file bitmap.
					holder.iv1.setImageDrawable(Utilis.getResourceImage(context, itemString));
				}
			} 
			else { 
				holder.iv1.setImageResource(R.drawable.m053);
			}
			// The second image follows the same rules as the first but is loaded at 30 by 30, and
			// it falls back to m053 in the same cases.
			itemString = (String) gcust.get(keyString[7]);
			
			if (itemString != null && itemString.length() > 0) {
				if (itemString.indexOf("drawable/")<0) { 	//非資源檔
					Bitmap bmp = Utilis.getLimitBitmap(itemString, 30, 30);
		   			if (bmp != null) holder.iv2.setImageBitmap(bmp); else holder.iv2.setImageResource(R.drawable.m053);
				} else { //資源檔
					holder.iv2.setImageDrawable(Utilis.getResourceImage(context, itemString));
				}
			} 
			else { 
				holder.iv2.setImageResource(R.drawable.m053);
			}
		}

		return convertView;
	}

	public class ViewHolder1 {
		public TextView tv = null;
		public TextView tv2 = null;
		public TextView tv5 = null;
		public TextView tv6 = null;
		public TextView tv7 = null;
		public TextView tv1 = null;
		public ImageView iv1 = null;
		public ImageView iv2 = null;
	}
}
