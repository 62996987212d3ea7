/*
 * An EditText that blocks pasting and consumes long-press and context-menu requests, while copy,
 * select all and other text menu items still get the default handling.
 */
package com.evtenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

public class NewEditText extends EditText {

	private EditText mText;
	private static final int ID_PASTE = android.R.id.paste;
	private static final int ID_COPY = android.R.id.copy;
	private static final int ID_SELECT_ALL = android.R.id.selectAll;

	public NewEditText(Context context) {
		super(context);
	}

	public NewEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		Log.e("onTextContextMenuItem=", id + "onTextContextMenuItem");

		// Pasting is swallowed
		if (id == ID_PASTE) {
			return true;
		}

		// Any id other than paste, including copy and select all, falls through to EditText's own
		// handling.
		return super.onTextContextMenuItem(id);
	}

	/**
	 * Returning true keeps the field editable by typing, even though pasting and the long-press
	 * menu are blocked.
	 */
	@Override
	protected boolean getDefaultEditable() {
		return true;
	}

	// The context menu and long click are consumed without any action
	@Override
	public boolean showContextMenu() {
		return true;
	}

	@Override
	public boolean performLongClick() {
		return true;
	}

}
