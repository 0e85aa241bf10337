/*
 * Date picker dialog made of three wheels: day (1 to 31), month (with a "%tB" month-name format)
 * and year (1917 to the current year). The constructor inflates the layout, sets up each wheel
 * with its adapter, and registers a listener on each wheel that records the selected position in
 * that wheel's adapter so the adapter can draw the selected item black and the others in the
 * secondary color. OK packs the wheel positions into an int array for the InterchangeListener and
 * dismisses the dialog. onAttachedToWindow limits the width to five sixths of the shorter screen
 * side.
 */
package com.allator.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.allator.R;
import com.allator.ui.InterchangeListener;

import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Это диалоговое окно с выбором даты.<br/>
 * <br/>
 * 
 */
public class DatePickerDialog extends Dialog
{
	private Button buttonOK;
	/** Получатель выбранной даты */
	private InterchangeListener<int[]> listener;
	private Resources res;

	/**
	 * Конструктор окна
	 * 
	 * @param _context
	 *            контекст
	 * @param dayOfMonth
	 *            день месяца
	 * @param month
	 *            месяц
	 * @param year
	 *            год
	 * @param _listener
	 *            Интерфейс действий над результатом
	 */
	public DatePickerDialog(Context _context, int dayOfMonth, int month, int year, InterchangeListener<int[]> _listener)
	{
		super(_context);
		listener = _listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.datepicker, null);
		setContentView(contentView);
		buttonOK = (Button) contentView.findViewById(R.id.buttonOK);
		buttonOK.setText(_context.getString(R.string.ok));

		final WheelView day = (WheelView) contentView.findViewById(R.id.day);
		// Day wheel covers 1 to 31 for every month; the position 0 shows day 1.
		final DayWheelAdapter dayAdapter = new DayWheelAdapter(_context, 1, 31, null);
		day.setViewAdapter(dayAdapter);
		// Added before setCurrentItem so that a move to the initial position also reaches the
		// listener and sets the highlighted item.
		day.addChangingListener(new TextColorChangingListener(dayAdapter));
		day.setVisibleItems(3);
		day.setCurrentItem(dayOfMonth);
		day.setWheelBackground(R.drawable.wheel_bkg);
		day.setShadowColor(0xFFFFFFFF, 0xAAFFFFFF, 0x33FFFFFF);

		final WheelView month_wheel = (WheelView) contentView.findViewById(R.id.month);
		final MonthYearAdapter monthAdapter = new MonthYearAdapter(_context, 1, 12, "%tB");
		month_wheel.setViewAdapter(monthAdapter);
		month_wheel.addChangingListener(new TextColorChangingListener(monthAdapter));
		month_wheel.setVisibleItems(3);
		month_wheel.setCurrentItem(month);
		month_wheel.setWheelBackground(R.drawable.wheel_bkg);
		month_wheel.setShadowColor(0xFFFFFFFF, 0xAAFFFFFF, 0x33FFFFFF);

		final WheelView year_wheel = (WheelView) contentView.findViewById(R.id.year);
		// The upper bound comes from the current year when the dialog is built.
		final MonthYearAdapter yearAdapter = new MonthYearAdapter(_context, 1917, new GregorianCalendar().get(GregorianCalendar.YEAR), null);
		year_wheel.setViewAdapter(yearAdapter);
		year_wheel.addChangingListener(new TextColorChangingListener(yearAdapter));
		year_wheel.setVisibleItems(3);
		// The wheel works on positions, so the year is turned into an offset: 1990 gives 1990 -
		// 1917 = 73.
		year_wheel.setCurrentItem(year - yearAdapter.getMinValue());
		year_wheel.setWheelBackground(R.drawable.wheel_bkg);
		year_wheel.setShadowColor(0xFFFFFFFF, 0xAAFFFFFF, 0x33FFFFFF);
		buttonOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int[] data = new int[3];
				
				// data[0] is the day (position + 1), data[1] is the month wheel's raw position,
				// data[2] is the year (position + 1917).
				data[0] = day.getCurrentItem() + dayAdapter.getMinValue();
				data[1] = month_wheel.getCurrentItem();
				data[2] = year_wheel.getCurrentItem() + yearAdapter.getMinValue();
				listener.dataChanged(data);
				DatePickerDialog.this.dismiss();
			}
		});
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Проверяем размеры окна
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Copies the current attributes so that only the width changes when they are applied
		// again.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		// В горизонтальном режиме - делаем поменьше
		lp.width = Math.min(size.x, size.y) * 5 /6;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Адаптер, который меняет цвет для текстовых строк 
	 */
	private class DayWheelAdapter extends DatePickerAdapter
	{
		protected DayWheelAdapter(Context _context, int _minValue, int _maxValue, String format)
		{
			super(_context, _minValue, _maxValue, format);
			setItemResource(R.layout.day_wheel_view_layout);
			setItemTextResource(R.id.wheel_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			final View v = super.getItem(index, cachedView, parent);
			TextView tv = (TextView) v.findViewById(R.id.wheel_name);
			// val holds the wheel position set by TextColorChangingListener, so it is compared
			// with the item index, not with the shown number.
			if (index == val)
			{
				tv.setTextColor(context.getResources().getColor(android.R.color.black));
			} else
			{
				tv.setTextColor(context.getResources().getColor(R.color.text_secondary));
			}
			return v;
		}

		@Override
		public CharSequence getItemText(int index)
		{
			if (format == null)
			{
				return super.getItemText(index);
			}
			if (index >= 0 && index < getItemsCount())
			{
				// Uses the index directly, without minValue; the day wheel is created with a null
				// format and takes the branch above instead.
				GregorianCalendar selectCalendar = new GregorianCalendar(0, index, 0);
				return String.format(format, selectCalendar);
			}
			return null;
		}

		
	}

	/**
	 * Адаптер, который меняет цвет для текстовых строк 
	 */
	private class MonthYearAdapter extends DatePickerAdapter
	{
		protected MonthYearAdapter(Context _context, int _minValue, int _maxValue, String format)
		{
			super(_context, _minValue, _maxValue, format);
			setItemResource(R.layout.day_wheel_view_layout);
			setItemTextResource(R.id.wheel_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			final View v = super.getItem(index, cachedView, parent);
			TextView tv = (TextView) v.findViewById(R.id.wheel_name);
			if (index == val)
			{
				tv.setTextColor(context.getResources().getColor(android.R.color.black));
			} else
			{
				tv.setTextColor(context.getResources().getColor(R.color.text_secondary));
			}
			return v;
		}

		@Override
		public CharSequence getItemText(int index)
		{
			if (format == null)
			{
				return super.getItemText(index);
			}
			if (index >= 0 && index < getItemsCount())
			{
				// With minValue 1, index 0 gives item 1; day 0 of month 1 rolls back to the last
				// day of month 0, so "%tB" prints the first month's name.
				int item = minValue + index;
				GregorianCalendar selectCalendar = new GregorianCalendar(0, item, 0);
				return String.format(format, selectCalendar);
			}
			return null;
		}
	}

	/**
	 * Слушатель для изменения цвета текстовых строк
	 *
	 */
	private class TextColorChangingListener implements OnWheelChangedListener
	{
		private DatePickerAdapter adapter; 
		private TextColorChangingListener( DatePickerAdapter _adapter ) {
			adapter = _adapter;
		}
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			// Invalidating with true also drops cached item views, so getItem runs again and
			// recolors the old and new selection.
			adapter.setVal(newValue);
			wheel.invalidateWheel(true);
		}
	}

	private class DatePickerAdapter extends NumericWheelAdapter
	{
		/**
		 * Position of the selected item, 0 until the wheel reports a change.
		 */
		protected int val;

		public void setVal(int val)
		{
			this.val = val;
		}

		public DatePickerAdapter(Context context, int minValue, int maxValue, String format)
		{
			super(context, minValue, maxValue, format);
		}
	}

}
