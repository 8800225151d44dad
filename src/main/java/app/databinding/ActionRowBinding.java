/*
 * Holds typed references to the views of the action row layout, so callers reach each child
 * through a field instead of looking it up again. inflate builds the view tree from
 * Layouts.actionRow and hands it to bind. bind finds every required child by id and throws if any
 * is missing; otherwise it wraps the children and the root in one instance whose fields never
 * change. getRoot returns that root for the caller to place or attach.
 */
package app.databinding;

import receipt.ui.Ids;
import receipt.ui.Layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

public final class ActionRowBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bodyContainer;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final TextView statusText;

  private ActionRowBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bodyContainer, @NonNull TextView amountText,
      @NonNull TextView dateText, @NonNull ImageButton menuButton,
      @NonNull TextView primaryText, @NonNull TextView secondaryText,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.bodyContainer = bodyContainer;
    this.amountText = amountText;
    this.dateText = dateText;
    this.menuButton = menuButton;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.statusText = statusText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root the parent's layout params without
    // attaching it. Attaching is done explicitly below, so bind always receives the inflated root
    // rather than the parent.
    View root = inflater.inflate(Layouts.actionRow, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionRowBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    // Views are looked up in this fixed order, so when several are missing the exception names the
    // first one in this sequence: bodyContainer before menuButton, and so on.
    missingId: {
      id = Ids.bodyContainer;
      LinearLayout bodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (bodyContainer == null) {
        break missingId;
      }

      id = Ids.subtitleOrMenuButton;
      // ListScreenBinding reads this same id as a TextView; in this layout it must be an
      // ImageButton, or the assignment fails with a ClassCastException instead of the missing-view
      // exception.
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = Ids.primaryText;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = Ids.secondaryText;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = Ids.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = Ids.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = Ids.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws. The arguments follow the
      // constructor's order, which differs from the lookup order above.
      return new ActionRowBinding((RelativeLayout) rootView, bodyContainer, amountText, dateText,
          menuButton, primaryText, secondaryText, statusText);
    }
    // getResourceName yields the full resource name in package:type/entry form, so the message
    // identifies exactly which child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
