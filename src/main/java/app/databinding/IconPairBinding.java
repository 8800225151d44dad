/*
 * Binds a RelativeLayout holding a label text and two icon views. The class offers only bind,
 * which looks up the three children and throws if any is missing.
 */
package app.databinding;

import receipt.ui.Ids;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBindings;

public final class IconPairBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final AppCompatImageView startIcon;

  private IconPairBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView endIcon,
      @NonNull TextView labelText, @NonNull AppCompatImageView startIcon) {
    this.rootView = rootView;
    this.endIcon = endIcon;
    this.labelText = labelText;
    this.startIcon = startIcon;
  }

  @NonNull
  public static IconPairBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Lookups run endIcon, then startIcon, then labelText, so if both icons are missing the
      // error names endIcon.
      id = Ids.endIcon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = Ids.startIcon;
      AppCompatImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = Ids.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // The arguments follow the constructor's order (endIcon, labelText, startIcon), not the
      // lookup order. Swapping the two icons here would still compile because they share a type.
      return new IconPairBinding((RelativeLayout) rootView, endIcon, labelText, startIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
