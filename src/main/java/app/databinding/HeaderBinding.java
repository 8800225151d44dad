/*
 * Binds a header with a LinearLayout root, a required title and an optional value text. inflate
 * creates it from Layouts.header, and bind looks up the children, failing only when the title is
 * absent.
 */
package app.databinding;

import receipt.ui.Ids;
import receipt.ui.Layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

public final class HeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  /**
   * Null when the bound layout has no view with Ids.valueText, so callers must check it before
   * use.
   */
  @Nullable
  public final TextView valueText;

  private HeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @Nullable TextView valueText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(Layouts.header, parent, false);
    // If attachToParent is true and parent is null, the call fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = Ids.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This lookup neither updates id nor breaks out of the block, so a missing valueText never
      // raises the exception.
      TextView valueText = ViewBindings.findChildViewById(rootView, Ids.valueText);

      // The cast throws a ClassCastException if the root is not a LinearLayout.
      return new HeaderBinding((LinearLayout) rootView, titleText, valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
