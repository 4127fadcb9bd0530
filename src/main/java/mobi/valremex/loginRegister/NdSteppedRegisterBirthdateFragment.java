/*
 * Shows the birthday step: a date picker capped at 18 years before today that writes the chosen
 * day into the shared step arguments as "birth" in yyyy-MM-dd form. The hosting activity is cast
 * to AboutFragmentListener in onAttach and told whether the step's input is valid, which turns its
 * Next button on or off.
 */
package mobi.valremex.loginRegister;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import listeners.AboutFragmentListener;

import mobi.valremex.app.CoreFragment;

import app.core2.AppUtils;

public class NdSteppedRegisterBirthdateFragment extends CoreFragment {
  public AboutFragmentListener listener;
  
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement AboutFragmentListener, or this cast throws.
    listener = ((AboutFragmentListener)context);
  }
  

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflater.inflate(2131558654, container, false);
    DatePicker picker = (DatePicker)v.findViewById(2131362053);
    
    Calendar currentCalendar = new GregorianCalendar();
    // Field 1 is Calendar.YEAR, so the latest selectable birthday is today's date 18 years back;
    // fields 2 and 5 below are MONTH and DAY_OF_MONTH.
    currentCalendar.add(1, -18);
    picker.setMaxDate(currentCalendar.getTimeInMillis());
    
    int initialYear = currentCalendar.get(1);
    int initialMonth = currentCalendar.get(2);
    int initialDay = currentCalendar.get(5);
    
    boolean shouldApplyYearOffset = true;
    
    // A previously chosen date is parsed and shown, and Next is enabled at once since a value
    // already exists. A parse failure leaves the default date.
    if ((getArguments() != null) && (getArguments().getString("birth") != null) && (getArguments().getString("birth").length() > 0)) {
      String dateFormat = "yyyy-MM-dd";
      java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(dateFormat, java.util.Locale.US);
      try {
        java.util.Date date = sdf.parse(getArguments().getString("birth"));
        if (date != null) {
          currentCalendar.setTime(date);
        }
        initialYear = currentCalendar.get(1);
        initialMonth = currentCalendar.get(2);
        initialDay = currentCalendar.get(5);
        shouldApplyYearOffset = false;
        
        if (listener != null) {
          listener.onInputValid();
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    
    picker.init(initialYear, initialMonth, initialDay, 
      (datePickerInner, year, monthOfYear, dayOfMonth) -> {
        onDateChanged(datePickerInner, year, monthOfYear, dayOfMonth);
      });
    
    // With no saved date, the picker opens two years before the limit, 20 years before today.
    if (shouldApplyYearOffset)
      picker.updateDate(initialYear - 2, initialMonth, initialDay);
    return v;
  }
  
  /**
   * The calendar is cleared to epoch millis first so the stored day has no leftover time fields.
   * monthOfYear is zero-based, so index 0 is written as 01 in the MM field.
   */
  private void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    Calendar selectedCalendar = Calendar.getInstance();
    selectedCalendar.setTimeInMillis(0L);
    selectedCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
    
    if (listener != null) {
      listener.onInputInvalid();
    }
    
    Bundle arguments = getArguments();
    // A Bundle is created when missing so the value can travel on to later steps.
    if (arguments == null) {
      arguments = new Bundle();
      setArguments(arguments);
    }
    arguments.putString("birth", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(selectedCalendar.getTimeInMillis())));
    
    if (listener != null) {
      listener.onInputValid();
    }
  }
  
  public void onPause()
  {
    super.onPause();
    AppUtils.hideKeyboard(getActivity());
  }
  



  public static NdSteppedRegisterBirthdateFragment newInstance()
  {
    return new NdSteppedRegisterBirthdateFragment();
  }
}
