/*
 * Builds AlertDialogs through a builder that only records settings until create. create makes the
 * dialog, puts in a title, message, list or custom view and up to three buttons, and wires the
 * listeners. A list made by the builder is kept on the dialog, so onStart can cap its height at
 * setDialogHeight rows of the theme's preferred list-item height. Call setDialogHeight before
 * show; a later call takes effect only at the next start.
 */
package cn.com.bellarex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog; a list in it can be held to a number of rows.
 */
public class AlertDialogF extends AlertDialog
{
	private ListView listView;
	/**
	 * Zero or less means no limit.
	 */
	private int maxRows;

	protected AlertDialogF(Context context, int theme)
	{
		super(context, theme);
	}

	/** Shows at most rows list items at once; the rest scroll. */
	public void setDialogHeight(int rows)
	{
		maxRows = rows;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Only lists built by the builder are capped, never a custom view. For example, five items
		// with a limit of 3 and a 48-pixel row height give a 144-pixel list.
		if (listView != null && maxRows > 0 && listView.getAdapter().getCount() > maxRows)
		{
			TypedValue value = new TypedValue();
			getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);
			// getDimension converts the theme value to pixels for the screen's display metrics.
			int rowHeight = (int) value.getDimension(getContext().getResources().getDisplayMetrics());
			listView.getLayoutParams().height = rowHeight * maxRows;
		}
	}

	public static class AlertDialogBuilder
	{
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private CharSequence[] items;
		/**
		 * -1 marks a plain list; 0 or more marks a single-choice list with that item checked.
		 */
		private int checkedItem = -1;
		private DialogInterface.OnClickListener itemListener;
		/**
		 * Slots 0, 1 and 2 hold the positive, negative and neutral button. A null text leaves that
		 * button out.
		 */
		private final CharSequence[] buttonTexts = new CharSequence[3];
		private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
		private DialogInterface.OnCancelListener onCancelListener;
		private DialogInterface.OnKeyListener onKeyListener;

		public AlertDialogBuilder(Context context)
		{
			this.context = context;
		}

		public AlertDialogBuilder setTitle(int titleId)
		{
			return setTitle(context.getText(titleId));
		}

		public AlertDialogBuilder setTitle(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public AlertDialogBuilder setMessage(int messageId)
		{
			return setMessage(context.getText(messageId));
		}

		public AlertDialogBuilder setMessage(CharSequence message)
		{
			this.message = message;
			return this;
		}

		public AlertDialogBuilder setView(View view)
		{
			this.view = view;
			return this;
		}

		public AlertDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener)
		{
			return setItems(context.getResources().getTextArray(itemsId), listener);
		}

		/** A list whose click hands the position on and closes the dialog. */
		public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener)
		{
			this.items = items;
			// Resetting the check to -1 lets a later setItems turn an earlier single-choice call
			// back into a plain list; the last call wins.
			this.checkedItem = -1;
			this.itemListener = listener;
			return this;
		}

		/** A list with one item checked; a click hands the position on and leaves the dialog open. */
		public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
				DialogInterface.OnClickListener listener)
		{
			this.items = items;
			// A negative checkedItem makes create treat this as a plain list that closes on click.
			this.checkedItem = checkedItem;
			this.itemListener = listener;
			return this;
		}

		public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setPositiveButton(context.getText(textId), listener);
		}

		public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			return setButton(0, text, listener);
		}

		public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setNegativeButton(context.getText(textId), listener);
		}

		public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			return setButton(1, text, listener);
		}

		public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setNeutralButton(context.getText(textId), listener);
		}

		public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			return setButton(2, text, listener);
		}

		private AlertDialogBuilder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener)
		{
			buttonTexts[index] = text;
			buttonListeners[index] = listener;
			return this;
		}

		public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener)
		{
			this.onCancelListener = listener;
			return this;
		}

		public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener)
		{
			this.onKeyListener = listener;
			return this;
		}

		public AlertDialogF create()
		{
			return create(0);
		}

		/** Builds the dialog in the given theme, 0 for the default one. */
		public AlertDialogF create(int theme)
		{
			final AlertDialogF dialog = new AlertDialogF(context, theme);
			dialog.setTitle(title);
			if (message != null)
			{
				dialog.setMessage(message);
			}
			// Items take priority: when both items and a view are set, the view is ignored.
			if (items != null)
			{
				// Built with the dialog's own context, so its rows follow the dialog theme.
				dialog.listView = new ListView(dialog.getContext());
				boolean single = checkedItem >= 0;
				dialog.listView.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(),
						single ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
				if (single)
				{
					dialog.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					dialog.listView.setItemChecked(checkedItem, true);
				}
				// Copied to a final local so the anonymous listener can read it.
				final boolean dismissOnClick = !single;
				dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						if (itemListener != null)
						{
							// The dialog itself is passed as the DialogInterface, with the
							// position as which.
							itemListener.onClick(dialog, position);
						}
						if (dismissOnClick)
						{
							dialog.dismiss();
						}
					}
				});
				dialog.setView(dialog.listView);
			}
			else if (view != null)
			{
				dialog.setView(view);
			}
			// Maps the builder's slot order onto the platform's button ids.
			int[] which = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };
			for (int i = 0; i < 3; i++)
			{
				if (buttonTexts[i] != null)
				{
					dialog.setButton(which[i], buttonTexts[i], buttonListeners[i]);
				}
			}
			// Set even when null; on a new dialog that only matters when a listener was given.
			dialog.setOnCancelListener(onCancelListener);
			dialog.setOnKeyListener(onKeyListener);
			return dialog;
		}

		public AlertDialogF show()
		{
			AlertDialogF dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
