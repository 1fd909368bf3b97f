/*
 * View binding for the main activity's layout: a LinearLayout root holding a top ComposeView, a
 * ViewPager2 and a bottom ComposeView. inflate builds the layout and hands the root to bind. bind
 * looks up each child by ID and fails fast, naming the first ID it cannot find.
 */
package com.fensaren.phone_app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewpager2.widget.ViewPager2;

import com.fensaren.phone_app.R;

public final class ActivityMainBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView navBarView;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final ComposeView bottomView;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull ComposeView navBarView,
      @NonNull ViewPager2 viewPager, @NonNull ComposeView bottomView) {
    this.rootView = rootView;
    this.navBarView = navBarView;
    this.viewPager = viewPager;
    this.bottomView = bottomView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added by hand, so bind receives the layout's own
    // root; attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID before searching, so breaking out leaves id on the missing view,
    // which the exception below names; when all three are found, the block returns.
    missingId: {
      id = R.id.nav_bar_view;
      ComposeView navBarView = rootView.findViewById(id);
      if (navBarView == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.bottom_view;
      ComposeView bottomView = rootView.findViewById(id);
      if (bottomView == null) {
        break missingId;
      }

      // The cast expects the bound root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityMainBinding((LinearLayout) rootView, navBarView, viewPager, bottomView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
