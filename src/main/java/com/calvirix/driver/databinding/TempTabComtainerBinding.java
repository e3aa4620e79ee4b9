/*
 * Gives typed access to the temp_tab_comtainer layout under a RelativeLayout root. It binds a
 * CoordinatorLayout, an AppBarLayout, a TabLayout and a ViewPager. inflate builds the tree from
 * the layout resource and hands it to bind. bind resolves the four views by id in order and
 * returns an object only when all are present. Callers typically connect resultTabs with viewpager
 * through these fields after binding; nothing here links them.
 */
package com.calvirix.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.calvirix.driver.R;

public final class TempTabComtainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final CoordinatorLayout mainContent;

  /**
   * This is a Material TabLayout. The binding only stores it and does not pair it with the
   * ViewPager.
   */
  @NonNull
  public final TabLayout resultTabs;

  @NonNull
  public final ViewPager viewpager;

  private TempTabComtainerBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull CoordinatorLayout mainContent, @NonNull TabLayout resultTabs,
      @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.mainContent = mainContent;
    this.resultTabs = resultTabs;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TempTabComtainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TempTabComtainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.temp_tab_comtainer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TempTabComtainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is looked up below the root, so the four views need not be direct children of the
      // RelativeLayout. Order is appbar, main_content, result_tabs, viewpager, and the first one
      // not found is reported.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.main_content;
      CoordinatorLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.result_tabs;
      TabLayout resultTabs = ViewBindings.findChildViewById(rootView, id);
      if (resultTabs == null) {
        break missingId;
      }

      id = R.id.viewpager;
      // A view with this id that is not a ViewPager fails here with ClassCastException from the
      // assignment, not with the missing-view error.
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new TempTabComtainerBinding((RelativeLayout) rootView, appbar, mainContent, resultTabs,
          viewpager);
    }
    // id holds whichever of the four lookups failed, and its resource name becomes part of the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
