/*
 * Shows the image at the path in the "image" extra as the background of the image_big layout, and
 * a tap on that layout closes the screen. A null path, or one containing "img_additem.png",
 * finishes the activity at once.
 */
package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.pupumeow.test.R;

public class Show_imagebig extends Activity {
	Bitmap mBitmap=null;
	String imagePath="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_big);
		imagePath=getIntent().getStringExtra("image");
		
		((LinearLayout) findViewById(R.id.image_big)).setOnClickListener(new MainClick());
		if(imagePath!=null && imagePath.indexOf("img_additem.png")<0) {
			// BitmapDrawable's path constructor decodes the file found at that path.
			BitmapDrawable d = new BitmapDrawable(imagePath);
			((LinearLayout) findViewById(R.id.image_big)).setBackgroundDrawable(d);
		}else finish();
	}
	@Override
	public void onResume() {
		super.onResume();

	}
	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(Show_imagebig.this);
			if(id==R.id.image_big) {
				finish();
			}
		}
		
	}
}
