/*
 * Binds a tip screen on a ConstraintLayout root: a preset picker view, a confirm button, a skip
 * button and two dividers. bind is the only entry point; it resolves all five views and throws for
 * the first one that is absent. getRoot returns the root.
 */
package app.databinding;

import receipt.ui.Ids;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valsalia.cds.TipsPresetView;

import androidx.viewbinding.ViewBindings;

public final class TipsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TipsPresetView presetView;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  /**
   * The constructor order puts the dividers before presetView, which matches the call in bind.
   */
  private TipsBinding(@NonNull ConstraintLayout rootView, @NonNull Button confirmButton,
      @NonNull Button skipButton, @NonNull View topDivider, @NonNull View bottomDivider,
      @NonNull TipsPresetView presetView) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.skipButton = skipButton;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.presetView = presetView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // These ids are shared with ButtonBarBinding: primaryButton becomes confirmButton here,
      // secondaryButton becomes skipButton, and divider becomes topDivider.
      id = Ids.primaryButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = Ids.secondaryButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = Ids.divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // Unlike the top divider, this one uses a screen-specific id, Ids.tipsBottomDivider.
      id = Ids.tipsBottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = Ids.presetView;
      // The view must be a TipsPresetView or a subclass of it; another type under this id throws a
      // ClassCastException rather than the missing-view exception.
      TipsPresetView presetView = ViewBindings.findChildViewById(rootView, id);
      if (presetView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw.
      return new TipsBinding((ConstraintLayout) rootView, confirmButton, skipButton, topDivider,
          bottomDivider, presetView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
