/*
 * Fills each row of the transaction list. getView takes the Transaction at the given position and
 * builds a title, an info line and a value column from the transaction type id; for types 1 and 2
 * it also uses the attached receipt's status and error ids. Dates go through createDate, which
 * joins a Russian-locale long date, with month names from a resource array, to a HH:mm:ss time.
 * For some receipt errors the row shows a rephoto area; clicking it stores the transaction through
 * DaoUtils and opens the photo tutorial activity.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.R;
import com.allator.beans.Receipt;
import com.allator.beans.Transaction;
import com.allator.dao.DaoUtils;
import com.allator.ui.activities.PhotoTutorialActivityEnter;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Адаптер списка транзакций<br/>
 * <br/>
 */
public class TransactionsAdapter extends ArrayAdapter<Transaction>
{
	/**
	 * Used for resources, for inflating rows and for starting the tutorial activity from a row
	 * click.
	 */
	private Context context;
	/**
	 * The same list object handed to the superclass, so each position passed to getView indexes
	 * the items the adapter counts.
	 */
	private List<Transaction> list;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	/**
	 * Конструктор
	 * 
	 * @param _context
	 *            контекст
	 * @param resource
	 *            ресурс для макета
	 * @param objects
	 *            список транзакций
	 */
	public TransactionsAdapter(Context _context, int resource, List<Transaction> objects)
	{
		super(_context, resource, objects);
		list = objects;
		context = _context;

		// Long date format for the "ru" locale, but its month names are replaced from
		// R.array.localized_months, so that array must list the months in the order
		// DateFormatSymbols expects.
		Locale locale = new Locale("ru");
		dateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG, locale);
		String[] months = context.getResources().getStringArray(R.array.localized_months);
		
		final DateFormatSymbols dfSymbols = DateFormatSymbols.getInstance(locale);
		dfSymbols.setMonths(months);
		dateFormat.setDateFormatSymbols(dfSymbols);
		timeFormat = new SimpleDateFormat("HH:mm:ss");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		// Recycled rows are reused, so every visibility below is set explicitly rather than
		// relying on the layout's defaults.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_transaction, null, false);
		} else
		{
			view = convertView;
		}
		final TextView titleTextView = (TextView) view.findViewById(R.id.textViewTitle);
		final TextView infoTextView = (TextView) view.findViewById(R.id.textViewInfo);
		final TextView typeTextView = (TextView) view.findViewById(R.id.textViewType);
		final ImageView typeImageView = (ImageView) view.findViewById(R.id.imageViewType);
		final View rephotoLayout = view.findViewById(R.id.layoutRephoto);
		
		// Hidden first because a recycled row may have shown it for another transaction.
		rephotoLayout.setVisibility(View.GONE);
		
		String title = "";
		String info = "";
		// Stays null unless a branch has a value to show; null later selects the icon column
		// instead of the text column.
		String type = null;
		String infoStatusString = "";
		Transaction t = list.get(position);
		Receipt r = null;
		switch (t.getTransactionTypeId())
		{
			case 1:
			case 2: // Начисления
				r = t.getReceipt();
				if (r != null)
				{
					if (t.getTransactionTypeId() == 2)
					{
						title = context.getString(R.string.offers_charging);
					} else
					{
						title = context.getString(R.string.charge_for_buying);
					}
					// Заполняем только в случае, если известны данные о магазине и чеке
					if ((t.getPlace() != null) && (r.getStatusId() == 6))
					{
						title += (context.getString(R.string.in) + t.getPlace().getTitle() + ", " + r.getSum()
								+ context.getString(R.string.currency));
						type = "" + t.getTrValue();
					}
					// Status 6 dates the row by the purchase time and status 2 by the creation
					// time; any other status replaces the title with not_charged and adds the
					// receipt error when there is one.
					switch (r.getStatusId())
					{
						case 6:
							infoStatusString = "\r\n" + r.getReceiptStatus();
							info = createDate(r.getPurchased());
							break;
						case 2:
							infoStatusString = "\r\n" + r.getReceiptStatus();
							info = createDate(t.getCreated());
							break;
						default:
							// Неизвестный статус или ошибка по чеку
							title = context.getString(R.string.not_charged);
							infoStatusString = (r.getReceiptError() != null ? ("\r\n" + r.getReceiptError()) : "");
							info = createDate(t.getCreated());							
							break;
					}
					// Ошибки, при которых предлагается переснять чек
					if( ( r.getErrorId() == 1 ) || 
						( r.getErrorId() == 8 ) ||
						( r.getErrorId() == 13 ) ) 
					{
						// The transaction goes into a keyed tag so that the click handler acts on
						// this row's transaction even after the view has been recycled.
						if (!t.isHide())
						{						
							rephotoLayout.setVisibility(View.VISIBLE);
							rephotoLayout.setTag(R.id.transaction, t);
							
							rephotoLayout.setOnClickListener(new View.OnClickListener() {	
								@Override
								public void onClick(View v) {
									// Checks the plain tag, which is separate from the keyed
									// transaction tag and is not set in this method.
									if( ((String)v.getTag()).equals("button") ) {
										v.setVisibility(View.GONE);
										// Сохраняем транзакцию
										DaoUtils.storeTransaction( (Transaction)(v.getTag(R.id.transaction)) );
										Intent intent = new Intent(context, PhotoTutorialActivityEnter.class);
										context.startActivity(intent);
									}	
								}		
							});
						}
					}
				} else
				{
					// Чек еще не вернулся с сервера
					title = context.getString(R.string.in_processing);
					infoStatusString = "";
					info = "";
				}
				// The status line follows the date, as "<date> <time>\r\n<status>"; in the
				// no-receipt branch both parts are empty.
				info += infoStatusString;
				break;
			case 6:
				// Bonus title, or blank when no bonus is attached; the value column is still
				// filled.
				if( ( t.getBonus() != null ) ) 
					title = t.getBonus().getTitle();
				else  
					title = "";
				info = createDate(t.getCreated());
				type = "" + t.getTrValue();
				break;
			case 5:
				if( ( t.getEvent() != null ) ) 
					title = t.getEvent().getTitle();
				else  
					title = "";
				info = createDate(t.getCreated());
				type = "" + t.getTrValue();
				break;
				// Отмена
			case 3:
				// Appends to the empty initial title; without a receipt there is no sum and info
				// stays empty.
				title += context.getString(R.string.cancel_charging);
				// Заполняем только в случае, если известны данные о магазине и чеке
				if ((t.getPlace() != null))
				{
					title += (context.getString(R.string.in) + t.getPlace().getTitle());
				}
				if (t.getReceipt() != null)
				{
					title += (", " + t.getReceipt().getSum() + context.getString(R.string.currency));
					info = createDate(t.getReceipt().getPurchased());
				} else
				{
					info = "";
				}
				type = "" + t.getTrValue();
				break;
			case 10:
			case 11:
				title = context.getString(R.string.handy_correction);
				info = createDate(t.getCreated());
				type = "" + t.getTrValue();
				break;
			case 7:
				title = context.getString(R.string.refund);
				if( ( t.getBonus() != null ) ) 
					title += t.getBonus().getTitle();	
				info = createDate(t.getCreated());
				type = "" + t.getTrValue();
				break;
			case 8:
				title = context.getString(R.string.parking_payment);
				info = createDate(t.getCreated());
				type = "" + t.getTrValue();
				break;
			case 9:
				title = context.getString(R.string.parking_payment_cancel);
				info = createDate(t.getCreated());
				type = "" + t.getTrValue();
				break;
			// Unknown types leave title and info empty and type null, so the row ends in the
			// mail-icon branch below.
			default:
				break;
		}
		titleTextView.setText(title);
		infoTextView.setText(info);
		// Status 6 without a place still takes this branch with type null, so the text view shows
		// empty text.
		if( ( type != null ) || ( ( r != null ) && ( r.getStatusId() == 6 ) ) ) { 
			typeTextView.setVisibility(View.VISIBLE);
			typeImageView.setVisibility(View.GONE);		
			typeTextView.setText(type);
		}
		else if( r != null ) {
			typeTextView.setVisibility(View.GONE);
			typeImageView.setVisibility(View.VISIBLE);
			switch (r.getStatusId()) {
			case 2:
				typeImageView.setImageResource(R.drawable.mail);
				break;
			case 7:
				typeImageView.setImageResource(R.drawable.alert);
				break;
			default:
				break;
			}
		}
		// случай, когда чек только загрузился
		else {
			typeTextView.setVisibility(View.GONE);
			typeImageView.setVisibility(View.VISIBLE);
			typeImageView.setImageResource(R.drawable.mail);
		}
		return view;
	}

	/**
	 * Expects a non-null date; the long date and the time are joined by one space, e.g. "<long
	 * date> 14:05:09".
	 */
	private String createDate(Date date)
	{
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}
}
