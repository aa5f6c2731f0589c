package com.example.pupumeow.test.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.pupumeow.test.R;
import com.example.pupumeow.test.format.IDialog;
import com.example.pupumeow.test.format.IReqCallback;

public class DialogUtilis {

	/**
	 * A list dialog of items. checked < 0 gives a plain list; checked >= 0 a single-choice list with
	 * that item marked. Picking an item closes the dialog and calls
	 * callback.onDialogFinish(position, items[position]).
	 */
	public static void showDialog(Context ctx, String title, int checked, final String[] items,
			final IDialog callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callback != null)
					callback.onDialogFinish(which, items[which]);
			}
		};
		if (checked >= 0 && checked < items.length)
			builder.setSingleChoiceItems(items, checked, listener);
		else
			builder.setItems(items, listener);
		builder.setCancelable(true);
		builder.show();
	}

	/** Confirmation: title and message with 確定 / 取消; 確定 calls callback.onAction(). */
	public static void showDialogChk(Context ctx, String title, String message, final IReqCallback callback) {
		new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null)
							callback.onAction();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * The calculator dialog (R.layout.dlg_computer with Calculator) for the field vid (an EditText
	 * or a Button): it starts from the field's text and OK writes the result back into it.
	 */
	public static void showComputer(final Activity activity, final int vid) {
		View v = activity.findViewById(vid);
		String start = (v instanceof TextView) ? ((TextView) v).getText().toString() : "";
		showComputer(activity, start, new IDialog() {
			@Override
			public void onDialogFinish(int pos, String choice) {
				View field = activity.findViewById(vid);
				if (field instanceof TextView)
					((TextView) field).setText(choice);
			}
		});
	}

	/** The calculator dialog starting from 0; OK calls callback.onDialogFinish(0, result). */
	public static void showComputer(Context ctx, final IDialog callback) {
		showComputer(ctx, "", callback);
	}

	private static void showComputer(Context ctx, String start, final IDialog callback) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		View root = LayoutInflater.from(ctx).inflate(R.layout.dlg_computer, null);
		final Calculator calu = new Calculator(ctx, root);
		final TextView print = (TextView) root.findViewById(R.id.text_print);
		if (start != null && start.length() > 0)
			print.setText(start);
		dialog.setView(root);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				calu.resultNumber();
				String result = print.getText().toString();
				// An empty display, or an operator after the first character (an unfinished
				// expression), gives 0; a leading minus is a negative number.
				if (result == null || result.length() <= 0 || result.indexOf("+") > 0 || result.indexOf("-") > 0
						|| result.indexOf("×") > 0 || result.indexOf("÷") > 0)
					result = "0";
				calu.clear();
				if (callback != null)
					callback.onDialogFinish(0, result);
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	/**
	 * Source number entry for the field vid: starts from sourceNo; OK writes the upper-cased text
	 * (at most 12 characters, as AItem limits the field) back into the field.
	 */
	public static void showSourceItem(final Activity activity, final int vid, String sourceNo) {
		final EditText edit = new EditText(activity);
		edit.setSingleLine(true);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		if (sourceNo != null && sourceNo.length() > 0) {
			edit.setText(sourceNo);
			edit.setSelection(edit.getText().length());
		}
		new AlertDialog.Builder(activity)
				.setTitle("請輸入來源編號")
				.setView(edit)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = edit.getText().toString().trim().toUpperCase();
						View v = activity.findViewById(vid);
						if (v instanceof TextView)
							((TextView) v).setText(text);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
