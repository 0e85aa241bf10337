/*
 * Connects ServiceOrderDetailsActivity's annotated view fields and click methods to the views
 * under a root view. Every view is looked up as required, so one that is missing, or of the wrong
 * type, makes construction throw. Click views get DebouncingOnClickListener wrappers that call the
 * activity's methods and ignore clicks that come in quick succession. Those views are kept in
 * fields so that unbind can remove their listeners. unbind also clears the activity's view fields
 * and may run only once.
 */
package com.allator.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.R;

public class ServiceOrderDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is how a second unbind call is detected.
   */
  private ServiceOrderDetailsActivity target;

  /**
   * Each of these view fields holds a view with a click listener, kept only so that unbind can
   * detach that listener.
   */
  private View view7f090174;

  private View view7f090178;

  private View view7f0901d1;

  private View view7f0901d2;

  private View view7f090142;

  private View view7f090030;

  private View view7f090031;

  @UiThread
  public ServiceOrderDetailsActivity_ViewBinding(ServiceOrderDetailsActivity target) {
    // Searches from the window's decor view, so it must run after the activity's content view is
    // set, as onCreate does before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServiceOrderDetailsActivity_ViewBinding(ServiceOrderDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.editTextPhone = Utils.findRequiredViewAsType(source, R.id.editTextPhone, "field 'editTextPhone'", EditText.class);
    target.spinnerDate = Utils.findRequiredViewAsType(source, R.id.spinnerDate, "field 'spinnerDate'", TextView.class);
    target.spinnerTime = Utils.findRequiredViewAsType(source, R.id.spinnerTime, "field 'spinnerTime'", TextView.class);
    // The date row is both an activity field and a click target; clicks call setDate, which opens
    // the date picker.
    view = Utils.findRequiredView(source, R.id.spinnerDateLayout, "field 'spinnerDateLayout' and method 'setDate'");
    target.spinnerDateLayout = view;
    view7f090174 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.spinnerTimeLayout, "field 'spinnerTimeLayout' and method 'setTime'");
    target.spinnerTimeLayout = view;
    view7f090178 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setTime();
      }
    });
    target.editTextPeopleCount = Utils.findRequiredViewAsType(source, R.id.editTextPeopleCount, "field 'editTextPeopleCount'", EditText.class);
    target.editTextComment = Utils.findRequiredViewAsType(source, R.id.editTextComment, "field 'editTextComment'", EditText.class);
    target.textViewPhone = Utils.findRequiredViewAsType(source, R.id.textViewPhone, "field 'textViewPhone'", TextView.class);
    target.spinnerDateView = Utils.findRequiredViewAsType(source, R.id.spinnerDateView, "field 'spinnerDateView'", TextView.class);
    target.spinnerTimeView = Utils.findRequiredViewAsType(source, R.id.spinnerTimeView, "field 'spinnerTimeView'", TextView.class);
    target.textViewPeopleCount = Utils.findRequiredViewAsType(source, R.id.textViewPeopleCount, "field 'textViewPeopleCount'", TextView.class);
    target.textViewComment = Utils.findRequiredViewAsType(source, R.id.textViewComment, "field 'textViewComment'", TextView.class);
    // Both description views are cast to TextView and call clickDescription, so tapping either
    // one starts the phone-number search in tryCall.
    view = Utils.findRequiredView(source, R.id.textViewServiceDescriptionEdit, "field 'textViewServiceDescriptionEdit' and method 'clickDescription'");
    target.textViewServiceDescriptionEdit = Utils.castView(view, R.id.textViewServiceDescriptionEdit, "field 'textViewServiceDescriptionEdit'", TextView.class);
    view7f0901d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDescription();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewServiceDescriptionView, "field 'textViewServiceDescriptionView' and method 'clickDescription'");
    target.textViewServiceDescriptionView = Utils.castView(view, R.id.textViewServiceDescriptionView, "field 'textViewServiceDescriptionView'", TextView.class);
    view7f0901d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDescription();
      }
    });
    // The two root views are plain View fields with no cast and no listener; the activity only
    // toggles their visibility.
    target.serviceEditRoot = Utils.findRequiredView(source, R.id.serviceEditRoot, "field 'serviceEditRoot'");
    target.serviceViewRoot = Utils.findRequiredView(source, R.id.serviceViewRoot, "field 'serviceViewRoot'");
    view = Utils.findRequiredView(source, R.id.routeLayout, "field 'routeLayout' and method 'routeTo'");
    target.routeLayout = view;
    view7f090142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.routeTo();
      }
    });
    // The book and cancel buttons are not stored on the activity; only their listeners are
    // attached, through the fields below.
    view = Utils.findRequiredView(source, R.id.buttonBook, "method 'book'");
    view7f090030 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.book();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonBookCancel, "method 'bookCancel'");
    view7f090031 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bookCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceOrderDetailsActivity target = this.target;
    // A second call throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every activity field stops the activity from holding the views after unbinding.
    target.editTextPhone = null;
    target.spinnerDate = null;
    target.spinnerTime = null;
    target.spinnerDateLayout = null;
    target.spinnerTimeLayout = null;
    target.editTextPeopleCount = null;
    target.editTextComment = null;
    target.textViewPhone = null;
    target.spinnerDateView = null;
    target.spinnerTimeView = null;
    target.textViewPeopleCount = null;
    target.textViewComment = null;
    target.textViewServiceDescriptionEdit = null;
    target.textViewServiceDescriptionView = null;
    target.serviceEditRoot = null;
    target.serviceViewRoot = null;
    target.routeLayout = null;

    // Removing each listener drops the views' hold on the activity, since the anonymous listeners
    // refer to target.
    view7f090174.setOnClickListener(null);
    view7f090174 = null;
    view7f090178.setOnClickListener(null);
    view7f090178 = null;
    view7f0901d1.setOnClickListener(null);
    view7f0901d1 = null;
    view7f0901d2.setOnClickListener(null);
    view7f0901d2 = null;
    view7f090142.setOnClickListener(null);
    view7f090142 = null;
    view7f090030.setOnClickListener(null);
    view7f090030 = null;
    view7f090031.setOnClickListener(null);
    view7f090031 = null;
  }
}
