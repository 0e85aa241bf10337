/*
 * Butter Knife binding for MainActivity, built on the binding class it extends. The parent binding
 * runs first on the same root view. This one then finds the menu list, toolbar, five tooltip
 * layouts, tooltip text, search button, splash views and title, and stores them on the activity.
 * unbind clears these fields and then calls the parent unbind for the inherited ones.
 */
package com.allator.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.allator.R;

public class MainActivity_ViewBinding extends DefaultActivity_ViewBinding {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // The parent binding runs first. If one of its required views is missing it throws before any
    // field here is set.
    super(target, source);

    // A separate reference typed as MainActivity, so unbind here can clear this class's fields.
    this.target = target;

    target.mainMenuList = Utils.findRequiredViewAsType(source, R.id.listViewMainMenu, "field 'mainMenuList'", ListView.class);
    target.toolBarLayout = Utils.findRequiredViewAsType(source, R.id.toolBarLayout, "field 'toolBarLayout'", ViewGroup.class);
    // findRequiredView returns an uncast View for these fields, while the other fields are checked
    // against the given class.
    target.tooltipLayoutMain = Utils.findRequiredView(source, R.id.tooltipLayoutMain, "field 'tooltipLayoutMain'");
    target.tooltipLayoutPrize = Utils.findRequiredView(source, R.id.tooltipLayoutPrize, "field 'tooltipLayoutPrize'");
    target.tooltipLayoutPlace = Utils.findRequiredView(source, R.id.tooltipLayoutPlace, "field 'tooltipLayoutPlace'");
    target.tooltipLayoutBonus = Utils.findRequiredView(source, R.id.tooltipLayoutBonus, "field 'tooltipLayoutBonus'");
    target.tooltipLayoutMap = Utils.findRequiredView(source, R.id.tooltipLayoutMap, "field 'tooltipLayoutMap'");
    target.textViewTooltipPrize = Utils.findRequiredViewAsType(source, R.id.textViewTooltipPrize, "field 'textViewTooltipPrize'", TextView.class);
    target.imageButtonSearch = Utils.findRequiredViewAsType(source, R.id.imageButtonSearch, "field 'imageButtonSearch'", ImageButton.class);
    target.imageViewSplash = Utils.findRequiredViewAsType(source, R.id.imageViewSplash, "field 'imageViewSplash'", ImageView.class);
    target.textViewMainTitle = Utils.findRequiredViewAsType(source, R.id.textViewMainTitle, "field 'textViewMainTitle'", TextView.class);
    target.splashLayout = Utils.findRequiredView(source, R.id.splashLayout, "field 'splashLayout'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind throws here before reaching the parent.
    this.target = null;

    target.mainMenuList = null;
    target.toolBarLayout = null;
    target.tooltipLayoutMain = null;
    target.tooltipLayoutPrize = null;
    target.tooltipLayoutPlace = null;
    target.tooltipLayoutBonus = null;
    target.tooltipLayoutMap = null;
    target.textViewTooltipPrize = null;
    target.imageButtonSearch = null;
    target.imageViewSplash = null;
    target.textViewMainTitle = null;
    target.splashLayout = null;

    // The parent unbind runs last, after this class's own fields have been cleared.
    super.unbind();
  }
}
