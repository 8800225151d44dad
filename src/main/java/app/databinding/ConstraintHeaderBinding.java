/*
 * Binds a header whose ConstraintLayout root holds a single required title view. inflate creates
 * the tree from Layouts.constraintHeader, and bind checks the title and wraps the result.
 */
package app.databinding;

import receipt.ui.Ids;
import receipt.ui.Layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class ConstraintHeaderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView titleText;

  private ConstraintHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(Layouts.constraintHeader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Only one lookup happens in this block, so the exception can only ever name the
    // constraintTitleText id.
    missingId: {
      id = Ids.constraintTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root layout doubles as the content layout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;
      // rootView and contentLayout end up as the same object, so getRoot() and contentLayout refer
      // to one view, and any change made through either is seen by both.
      return new ConstraintHeaderBinding(contentLayout, contentLayout, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
