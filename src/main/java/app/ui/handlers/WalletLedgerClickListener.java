/*
 * Handles taps on the wallet ledger screen, chosen by an action code: 0 closes the screen, 1 to 3
 * set the direction to an empty string, "in" or "out", 4 opens a month picker and any other value
 * opens a category picker. Both pickers pass parallel label and value arrays to showDropdown with
 * the activity's current selection and a WalletLedgerHolder tagged 0 for month and 1 for category.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.WalletLedgerActivity;

import java.util.Calendar;
import java.util.Locale;

public final class WalletLedgerClickListener implements View.OnClickListener {

	@Override
	public final void onClick(final View view) {
		final int act = this.action;
		final WalletLedgerActivity activity = this.activity;
		switch(act) {
			case 0: {
				int r = WalletLedgerActivity.DEFAULT_CODE;
				activity.finish();
				return;
			}
			case 1: {
				int r = WalletLedgerActivity.DEFAULT_CODE;
				activity.setDirection("");
				return;
			}
			case 2: {
				int r = WalletLedgerActivity.DEFAULT_CODE;
				activity.setDirection("in");
				return;
			}
			case 3: {
				int r = WalletLedgerActivity.DEFAULT_CODE;
				activity.setDirection("out");
				return;
			}
			case 4: {
				int r = WalletLedgerActivity.DEFAULT_CODE;
				final Calendar calendar = Calendar.getInstance();
				final int count = 24;
				final int totalCount = 1 + count;
				// Index 0 holds a fixed label with an empty value; indexes 1 to 24 cover the
				// current month and the 23 before it.
				final String[] labels = new String[totalCount];
				final String[] values = new String[totalCount];
				labels[0] = activity.getString(2131888199);
				values[0] = "";
				// One entry per month, going back from the current month
				for (int i = 0; i < count; i += 1) {
					// Cloning leaves the base calendar untouched so each entry subtracts from the
					// current month; from a March, i = 3 gives December of the previous year
					// because Calendar.add rolls the year back.
					final Calendar item = (Calendar) calendar.clone();
					item.add(Calendar.MONTH, -i);
					final int year = item.get(Calendar.YEAR);
					final int month = item.get(Calendar.MONTH) + 1;
					final Locale locale = Locale.US;
					final Object[] args = new Object[]{year, month};
					final int index = i + 1;
					// Locale.US keeps ASCII digits in the "yyyy-MM" style value, while the same
					// year and month are the arguments of the localized label.
					values[index] = String.format(locale, "%04d-%02d", args);
					labels[index] = activity.getString(2131888207, args);
				}
				activity.showDropdown(activity.monthText, labels, values, activity.month, new WalletLedgerHolder(activity, 0));
				return;
			}
			default: {
				// Keys double as the filter values passed to showDropdown, with the empty key
				// first; each label comes from getCategoryLabel for the key at the same index.
				final String[] remarkKeys = new String[]{"", "remark:视频配音", "remark:克隆音色", "remark:文本转语音", "remark:录音识别", "remark:生成文案", "PRODUCT_CLICK", "PRODUCT_CLICK_REWARD_PAY", "PRODUCT_CLICK_AUTHOR_REWARD", "ENTERPRISE_MEMBER", "AUDIO_FEATURE", "CONSUME"};
				final String[] remarkLabels = new String[remarkKeys.length];
				for (int i = 0; i < remarkKeys.length; i += 1) {
					final int r = WalletLedgerActivity.DEFAULT_CODE;
					remarkLabels[i] = activity.getCategoryLabel(remarkKeys[i]);
				}
				activity.showDropdown(activity.categoryText, remarkLabels, remarkKeys, activity.remark, new WalletLedgerHolder(activity, 1));
				return;
			}
		}
	}

	public final int action;

	public final WalletLedgerActivity activity;

	public WalletLedgerClickListener(final WalletLedgerActivity activity, final int action) {
		this.action = action;
		this.activity = activity;
	}

}
