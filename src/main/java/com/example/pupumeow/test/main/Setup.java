/*
 * Settings screen built from the free_preferences XML, where every preference click is routed
 * through onPreferenceTreeClick by its key. Depending on the key it opens a web page, shows an
 * about dialog, picks a language, opens system setup, runs a registration dialog or fetches a new
 * app package. Registration state and limit dates are read from and written to stored settings
 * through Utilis, and the check itself is left to AppUtil. Two static helpers sit beside the
 * activity: getnewVersion downloads and installs a package file, and getPackageNameForAPK reads
 * the package name from an archive on disk.
 */
package com.example.pupumeow.test.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.lib.AppUtil;
import com.example.pupumeow.test.lib.DBCloud;
import com.example.pupumeow.test.lib.SysSetup;
import com.example.pupumeow.test.lib.Utilis;

import java.io.File;
import java.io.IOException;

public class Setup extends PreferenceActivity {
	private String TAG = null;
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: {
                int Orientation=newConfig.orientation;
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: {
                int Orientation=newConfig.orientation;
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR: {
                int Orientation=newConfig.orientation;
                break;
            }
        }
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Applies the rotation mode before the preference list is built.
        Utilis.setAutoRotationMode(this);

		addPreferencesFromResource(R.xml.free_preferences);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }	

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		// Key matching ignores case; a key that matches no branch does nothing but is still
		// reported as handled.
		if(preference.getKey().equalsIgnoreCase("key_market_suggest")) {
			try {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + Utilis.getIni(this, "USER", "COMPANY", 2)));
				startActivity(goToMarket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(preference.getKey().equalsIgnoreCase("key_rate")) {
			LayoutInflater factory = LayoutInflater.from(this);
    		View msgEntryView = factory.inflate(
    				R.layout.dialog_about, null);

			// The about dialog has only a cancel button, which just dismisses it.
			new AlertDialog.Builder(this)
				.setTitle("Message")
				.setView(msgEntryView)
				.setNegativeButton(R.string.str_cancel, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.create()
				.show();
		}else if(preference.getKey().equalsIgnoreCase("key_explain")) {
			try {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/3G006_20123/web/index.php"));
				startActivity(goToMarket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(preference.getKey().equalsIgnoreCase("key_share_friend")) {
			getnewVersion(this);
		}else if(preference.getKey().equalsIgnoreCase("key_cwbuyer")) {
			try {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
				startActivity(goToMarket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(preference.getKey().equalsIgnoreCase("language_preference")) {
			int oriChoice = 0;
			// The stored language index, default 0, preselects the current entry in the choice
			// dialog.
			oriChoice = Utilis.getIntSet(this, "language_preference", 0);

			Utilis.showDialogCancel(this, getString(R.string.title_lang_pref),
					oriChoice, getResources().getStringArray(R.array.select_lang),
					new IDialog() {
						@Override
						public void onDialogFinish(int nPos, String choice) {
						}
					});
								
		}else if(preference.getKey().equalsIgnoreCase("key_setup")) {
			// System setup is only reachable when the ini value under SYS and DEPT equals "0",
			// ignoring case; otherwise the click does nothing.
			if(Utilis.getIni(this, "SYS", "DEPT", 5).equalsIgnoreCase("0")) {
				Intent intent = new Intent();
				intent.setClass(this, SysSetup.class);
				startActivity(intent);
			}
		}else if(preference.getKey().equalsIgnoreCase("key_reg")) {
			LayoutInflater factory = LayoutInflater.from(this);
    		View v1 = factory.inflate(
    				R.layout.register, null);
	        	
	        final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
	        edtReg.setText("");
	        	
	        // The stored limit date, default "2010/01/01", decides whether the registration dialog
	        // or an expiry toast is shown.
	        String aDay = Utilis.getStringSet(this, "pref_limit_time_last", "2010/01/01");
	        // The dialog appears only when Utilis.compareTime, given the date 14 days from today
	        // and the stored date, returns zero or more; otherwise a toast shows the stored date.
	        if(Utilis.compareTime(Utilis.addDate(Utilis.getCurrentDate(), 14), aDay) >= 0) {
		        String aDay1 = Utilis.getStringSet(this, "pref_limit_time_zone", "1234567890123");
		        new AlertDialog.Builder(this)
		        .setTitle(getString(R.string.sys_msg_regtitle)+aDay1)
		        .setView(v1)
		        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// The entered text is saved before it is validated, so even a wrong-length
		            	// entry is stored.
		            	Utilis.setStringSet(Setup.this, "pref_limit_time_zonb", edtReg.getText().toString());
		            	// Input must be exactly 13 characters; any other length only shows the
		            	// please-input message.
		            	if(edtReg.getText().toString().length()!=13) {
		             		new AlertDialog.Builder(Setup.this)
		            		.setTitle(getString(R.string.sys_msg_title)) 
		            		.setMessage(getString(R.string.sys_msg_reg_plzinput)) 
		            		.setPositiveButton("OK", 
		             			new DialogInterface.OnClickListener() {
		                    		public void onClick(DialogInterface dialog, int which) { 
		                    		}
		            		})
		            		.setCancelable(false)
		            		.show();		            		
		            	}else {
		            		// Success needs both checks: AppUtil.isRegSucceed must return 0 and
		            		// AppUtil.isRegSuccess must return true.
		            		if(AppUtil.isRegSucceed(Setup.this, 0)==0 && AppUtil.isRegSuccess(Setup.this)) {
		             		new AlertDialog.Builder(Setup.this)
		            		.setTitle(getString(R.string.sys_msg_title)) 
		            		.setMessage(getString(R.string.sys_msg_reg_success)) 
		            		.setPositiveButton("OK", 
		             			new DialogInterface.OnClickListener() {
		                    		public void onClick(DialogInterface dialog, int which) { 
		                    			// The limit date is read again when the button is pressed
		                    			// and passed to AppUtil.goRegistAt.
		                    			String aDay = Utilis.getStringSet(Setup.this, "pref_limit_time_last", "2010/01/01");
					    				AppUtil.goRegistAt(Setup.this, aDay);
		                    		}
		            		})
		            		.setCancelable(false)
		            		.show();		            			
		            			
		            		}else {
		             		new AlertDialog.Builder(Setup.this)
		            		.setTitle(getString(R.string.sys_msg_title)) 
		            		.setMessage(getString(R.string.sys_msg_reg_plzinput)) 
		            		.setPositiveButton("OK", 
		             			new DialogInterface.OnClickListener() {
		                    		public void onClick(DialogInterface dialog, int which) { 
		                    		}
		            		})
		            		.setCancelable(false)
		            		.show();		            			
		            		}
		            	}
		            }
		        })
		        .setNegativeButton("離開", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {

		            }
		        })
		        .setPositiveButton("購買", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		    			// The purchase page is opened only when Utilis.haveInternet reports a
		    			// connection; otherwise a toast asks the user to turn on mobile data or
		    			// Wi-Fi.
		    			if(Utilis.haveInternet(Setup.this)) {
		    				try {
		    					Intent goToBuy = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
		    					startActivity(goToBuy);
		    				} catch (Exception e) {
		    					e.printStackTrace();
		    				}
		    			}else {
		    				Toast.makeText(Setup.this,
		    						"需開啟3G or Wifi無線網路",
		    						Toast.LENGTH_SHORT).show();
		    			}
		            	
		            }
		        }).show();	 	        	
	        }else {
	        	Toast.makeText(this, 
	        			"有效期限:"+aDay+"無需註冊",
	        			Toast.LENGTH_SHORT).show();
	        }
			
		}
		
		// Returning true marks every preference click as handled, including keys that match no
		// branch.
		return true;
	}


	// Downloads the latest package over FTP and starts its installation
	public static void getnewVersion(Context context) {
		// Only IOException is caught here; if the download returns false, nothing is installed and
		// no message is shown.
		try {
			File dnPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"Vendor/IMPORT/20123");
			boolean isExists = dnPath.exists();
			// A missing folder is created; an existing one first has every file whose name
			// contains "vendor" deleted, which removes an earlier download before the new one is
			// written.
			if(isExists == false){
				dnPath.mkdirs();
			}else {
				File[] f = dnPath.listFiles();
				for(int i = 0; f != null && i < f.length; i++) {
					if(f[i].getName().indexOf("vendor") >= 0) {
					   Utilis.DeleteFile(dnPath +File.separator+f[i].getName());
					}
				}
			}
			
			File localFile = new File(dnPath +File.separator+"vendorpos.apk");
			// Connects on port 21 with a fixed account name and a value read from the ini store,
			// and saves the remote package file to localFile.
			boolean bRet = DBCloud.ftpDownloadAndSaveFile(context, 
					"www.vendor.example", 
					21, 
					"VENDORPOS_3G000", 
					Utilis.getIni(context, "SYS", "IMPORT", 5),
					"vendorpos.apk", 
					localFile);
			
			if(bRet) {
				// The install screen is opened from a file URI with the Android package MIME type,
				// and only after the download reports success.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setDataAndType(Uri.fromFile(localFile),
						"application/vnd.android.package-archive");
				context.startActivity(goToMarket);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
	
	
	/**
	 * Returns the package name declared in the archive at the given path, or null when it cannot
	 * be read.
	 */
	public static String getPackageNameForAPK(String archiveFilePath, Context context ){
	    String packageName = null;
	    try {	
	        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_META_DATA);
	        // getPackageArchiveInfo returns null for an unreadable archive, so this line then
	        // throws, the catch prints the trace and null is returned.
	        packageName = info.packageName;        
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    }
	    return packageName;
	}	

}
