/*
 * Binds the views of the activity_call_service layout to typed fields. inflate builds the view
 * tree and hands it to bind. bind looks up each required child by id and either builds the binding
 * or throws, naming the first id it could not find. The root is cast to FrameLayout, so the
 * layout's root must be one.
 */
package com.fensaren.phone_manage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewpager2.widget.ViewPager2;

import com.fensaren.phone_manage.R;

public final class ActivityCallServiceBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final ComposeView pageSelectorView;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so instances come only from inflate or bind, after every view has been found.
   */
  private ActivityCallServiceBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView composeView, @NonNull ComposeView pageSelectorView,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.pageSelectorView = pageSelectorView;
    this.viewPager = viewPager;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree without a parent, so the root's layout params come from the layout alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view afterwards means the returned root is the layout's root,
    // never the parent. With attachToParent true and a null parent, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_call_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallServiceBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after leaving the block early the error can name the
    // view that was missing.
    int id;
    // Each failed lookup breaks out of this labelled block to the error path. Reaching its end
    // returns the finished binding.
    missingId: {
      id = R.id.compose_view;
      ComposeView composeView = rootView.findViewById(id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.page_selector_view;
      ComposeView pageSelectorView = rootView.findViewById(id);
      if (pageSelectorView == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new ActivityCallServiceBinding((FrameLayout) rootView, composeView, pageSelectorView,
          viewPager);
    }
    // getResourceName gives the full resource name of the id, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
