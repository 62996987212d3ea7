package com.evtenor.view.selectimg;

import android.view.View;

/**
 * The click listener the picker screens of this package name without a prefix; it is a plain
 * View.OnClickListener.
 */
public interface OnClickListener extends View.OnClickListener {
}
