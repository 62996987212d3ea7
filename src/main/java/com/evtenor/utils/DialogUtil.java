/*
 * Builds AlertDialogs in code on one Context and forwards each press to a one-method callback
 * interface. Most dialogs start from builder(no), so a cancel and the negative button reach the
 * same ClickNo. Custom content goes into the padded vertical layout from column(). Buttons and
 * list items set through the builder close the dialog themselves. campaignSignUpPickerDialog
 * instead replaces its positive handler and returns the dialog to the caller.
 */
package com.evtenor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 常用对话框。确定/选择类回调前对话框先关闭（campaignSignUpPickerDialog 除外，由调用方关闭）。
 */
public class DialogUtil {

	public interface ClickYes {
		void onClickYes();
	}

	public interface ClickNo {
		void onClickNo();
	}

	public interface ClickEditYes {
		void onClickEditYes(String string);
	}

	public interface ClickNumberPickerYes {
		void onClickNumberPickerYes(String text);
	}

	public interface ClickCommentYes {
		void onClickCommentYes(String editNickName, int star);
	}

	public interface ClickPayWX {
		void onClickPayWX();
	}

	public interface ClickPayAli {
		void onClickPayAli();
	}

	public interface ClickShareWX {
		void onClickShareWX();
	}

	public interface ClickShareSessionWX {
		void onClickShareSessionWX();
	}

	/**
	 * show() needs a window to attach to, so this should be an Activity context.
	 */
	private final Context context;

	public DialogUtil(Context context) {
		this.context = context;
	}

	/**
	 * Every dialog built from here reports a cancel, whether by back key or outside touch, to no.
	 * A null no therefore throws as soon as the user cancels.
	 */
	private AlertDialog.Builder builder(final ClickNo no) {
		return new AlertDialog.Builder(context).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				no.onClickNo();
			}
		});
	}

	/**
	 * Adapts a ClickYes to the builder's listener, ignoring which dialog and which button fired.
	 */
	private DialogInterface.OnClickListener yes(final ClickYes yes) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				yes.onClickYes();
			}
		};
	}

	private DialogInterface.OnClickListener no(final ClickNo no) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				no.onClickNo();
			}
		};
	}

	/**
	 * Vertical container padded by 16 dp on the left, top and right, with no bottom padding. It is
	 * the custom view for the edit, picker, comment, photo and record dialogs.
	 */
	private LinearLayout column() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = Util4PullToRefresh.dip2px(context, 16);
		layout.setPadding(padding, padding, padding, 0);
		return layout;
	}

	/**
	 * 提示加确定/取消两个按钮
	 */
	public void customTwoButtonDialog(String message, String yesText, String noText, ClickYes yes, ClickNo no) {
		builder(no).setMessage(message).setPositiveButton(yesText, yes(yes)).setNegativeButton(noText, no(no)).show();
	}

	/**
	 * 标题、内容加两个按钮；content 为空时只显示标题
	 */
	public void customTwoTextDialog(String title, String content, String yesText, String noText, ClickYes yes,
			ClickNo no) {
		AlertDialog.Builder builder = builder(no).setTitle(title);
		// Null counts as empty here too, so no message area is added.
		if (content != null && !content.isEmpty()) {
			builder.setMessage(content);
		}
		builder.setPositiveButton(yesText, yes(yes)).setNegativeButton(noText, no(no)).show();
	}

	/**
	 * 一段说明加两个按钮
	 */
	public void customOneTextDialog(String message, String yesText, String noText, ClickYes yes, ClickNo no) {
		// Delegates unchanged to customTwoButtonDialog.
		customTwoButtonDialog(message, yesText, noText, yes, no);
	}

	/**
	 * 只有一个按钮的提示；notCancelable 为 true 时不能用返回键关闭，只能点按钮
	 */
	public void customOneBtnDialog(boolean notCancelable, String message, String yesText, ClickYes yes) {
		// Does not use builder(no), so there is no cancel callback. When cancelable, a back press
		// closes the dialog without calling yes.
		new AlertDialog.Builder(context).setCancelable(!notCancelable).setMessage(message)
				.setPositiveButton(yesText, yes(yes)).show();
	}

	/**
	 * 订单状态变更确认；提示文字已由调用方按订单当前状态 orderStatus 给出
	 */
	public void customOneImgDialog(String message, String yesText, int orderStatus, ClickYes yes, ClickNo no) {
		builder(no).setMessage(message).setPositiveButton(yesText, yes(yes)).setNegativeButton("取消", no(no)).show();
	}

	/**
	 * 输入框对话框。type：1 邮箱，2 标签名，3 价格（元，整数），4 名字
	 */
	public void customEditDialog(String title, String yesText, String noText, int type, final ClickEditYes yes,
			ClickNo no) {
		final EditText editText = new EditText(context);
		// Type 1 gets an email keyboard and type 3 a digits-only keyboard, so prices are whole
		// numbers. Types 2, 4 and any other value get plain text.
		if (type == 1) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (type == 3) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		LinearLayout layout = column();
		layout.addView(editText);
		builder(no).setTitle(title).setView(layout)
				.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed text is passed even when empty; checking it is up to the
						// callback.
						yes.onClickEditYes(editText.getText().toString().trim());
					}
				}).setNegativeButton(noText, no(no)).show();
	}

	/**
	 * 选择年份（近 20 年，默认今年）
	 */
	public void customNumberPickerDialog(String title, String yesText, String noText, ClickNumberPickerYes yes,
			ClickNo no) {
		// The wheel runs from this year minus 19 up to this year, 20 values, and starts on this
		// year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		numberPicker(title, yesText, noText, year - 19, year, year, yes, no);
	}

	/**
	 * 选择退款天数（1 到 30 天）
	 */
	public void refundDayPickerDialog(String title, String yesText, String noText, ClickNumberPickerYes yes,
			ClickNo no) {
		// Range 1 to 30, with 1 preselected.
		numberPicker(title, yesText, noText, 1, 30, 1, yes, no);
	}

	private void numberPicker(String title, String yesText, String noText, int min, int max, int value,
			final ClickNumberPickerYes yes, ClickNo no) {
		final NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		// Without wrapping, scrolling past the maximum stops there instead of jumping to the
		// minimum.
		picker.setWrapSelectorWheel(false);
		builder(no).setTitle(title).setView(picker)
				.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen number is passed as decimal text.
						yes.onClickNumberPickerYes(String.valueOf(picker.getValue()));
					}
				}).setNegativeButton(noText, no(no)).show();
	}

	/**
	 * 选择生日，结果为 "yyyy-MM-dd"，不能晚于今天
	 */
	public void birthDayNumberPickerDialog(String title, String yesText, String noText,
			final ClickNumberPickerYes yes, ClickNo no) {
		final DatePicker picker = new DatePicker(context);
		// The limit is the current moment, so no later day can be chosen.
		picker.setMaxDate(System.currentTimeMillis());
		builder(no).setTitle(title).setView(picker)
				.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are 0-based, hence the +1. Zero padding to four, two
						// and two digits keeps the text in yyyy-MM-dd form.
						yes.onClickNumberPickerYes(String.format(Locale.getDefault(), "%04d-%02d-%02d",
								picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
					}
				}).setNegativeButton(noText, no(no)).show();
	}

	/**
	 * 选择日期和时间，结果为 "yyyy-MM-dd HH:mm"（与 DateUtils 的比较格式一致）。
	 * 点确定不关闭对话框，由调用方校验后关闭
	 */
	public Dialog campaignSignUpPickerDialog(String title, String yesText, String noText,
			final ClickNumberPickerYes yes, ClickNo no) {
		final DatePicker datePicker = new DatePicker(context);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		LinearLayout layout = column();
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The positive listener is null here and the button's own listener is replaced after
		// show(), which stops the automatic dismiss. getButton only returns a button once the
		// dialog is shown, so this order is required.
		final AlertDialog dialog = builder(no).setTitle(title).setView(layout).setPositiveButton(yesText, null)
				.setNegativeButton(noText, no(no)).show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The output matches DateUtils' minute pattern, so getCompareToTime and
				// getLongTime can read it directly.
				yes.onClickNumberPickerYes(String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d",
						datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
			}
		});
		return dialog;
	}

	/**
	 * 评价：文字加 1 到 5 星（type 为评价对象类型，界面相同）
	 */
	public void customCommentDialog(String yesText, String noText, int type, final ClickCommentYes yes, ClickNo no) {
		final EditText editText = new EditText(context);
		editText.setHint("说说你的评价");
		final RatingBar ratingBar = new RatingBar(context);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		// A step size of 1 keeps the rating whole, so the int cast below loses nothing.
		ratingBar.setRating(5);
		LinearLayout layout = column();
		// Given wrap-content width because a vertical LinearLayout would otherwise stretch it, and
		// RatingBar shows its star count properly only at wrap-content.
		layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(editText);
		builder(no).setView(layout).setPositiveButton(yesText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				yes.onClickCommentYes(editText.getText().toString().trim(), (int) ratingBar.getRating());
			}
		}).setNegativeButton(noText, no(no)).show();
	}

	/**
	 * 购买原片：作者头像、名字和价格（分）
	 */
	public void buyPhotoDialog(String authorIcon, String authorName, int photoFee, ClickYes yes, ClickNo no) {
		LinearLayout layout = column();
		// authorIcon must be a decimal integer string, or parseInt throws before any dialog
		// appears. A value of 0 means no avatar, so no image view is added.
		int iconId = Integer.parseInt(authorIcon);
		if (iconId != 0) {
			ImageView icon = new ImageView(context);
			// The same pixel size is used for the view and for the image size requested from the
			// server.
			int size = PictureSizeUtil.getPix(120);
			layout.addView(icon, new LinearLayout.LayoutParams(size, size));
			ImageLoader.getInstance().displayImage(
					ResManager.getDownLoadUrl(ResUrlType.HEAD_PHOTO_GET, iconId, size, size), icon);
		}
		TextView text = new TextView(context);
		// photoFee is in fen, so it is divided by 100.0 and shown with two decimals: 1250 gives
		// 12.50 and 5 gives 0.05.
		text.setText(authorName + "\n下载原片需支付 ¥" + new DecimalFormat("#0.00").format(photoFee / 100.0));
		layout.addView(text);
		builder(no).setTitle("购买原片").setView(layout).setPositiveButton("去支付", yes(yes))
				.setNegativeButton("取消", no(no)).show();
	}

	/**
	 * 录音确认：点标题行试听 audioPath，确定上传，取消放弃（position 为照片序号，由调用方在回调里使用）
	 */
	public void customRecordDialog(String title, final String audioPath, int position, ClickYes yes, ClickNo no) {
		// One player per dialog, which any number of taps reuse before it is released on dismiss.
		final MediaPlayer player = new MediaPlayer();
		TextView play = new TextView(context);
		play.setText(title);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// reset() returns the player to idle, so setDataSource is allowed again on the
					// next tap and playback restarts from the beginning. Errors are only printed.
					player.reset();
					player.setDataSource(audioPath);
					player.prepare();
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		LinearLayout layout = column();
		layout.addView(play);
		builder(no).setView(layout).setPositiveButton("确定", yes(yes)).setNegativeButton("取消", no(no))
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// A cancel also ends in dismiss, so the player is released however the
						// dialog closes.
						player.release();
					}
				}).show();
	}

	/**
	 * 选择支付方式
	 */
	public void customPayDialog(final ClickPayWX wx, final ClickPayAli ali, ClickNo no) {
		builder(no).setTitle("选择支付方式").setItems(new String[] { "微信支付", "支付宝支付" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the first item, WeChat Pay; any other index goes to Alipay.
						// Picking an item also closes the dialog.
						if (which == 0) {
							wx.onClickPayWX();
						} else {
							ali.onClickPayAli();
						}
					}
				}).setNegativeButton("取消", no(no)).show();
	}

	/**
	 * 分享到微信朋友圈或好友
	 */
	public void customShareDialog(final ClickShareWX timeline, final ClickShareSessionWX session, ClickNo no) {
		builder(no).setTitle("分享到").setItems(new String[] { "微信朋友圈", "微信好友" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the Moments item; any other index goes to the friend chat.
						if (which == 0) {
							timeline.onClickShareWX();
						} else {
							session.onClickShareSessionWX();
						}
					}
				}).setNegativeButton("取消", no(no)).show();
	}
}
