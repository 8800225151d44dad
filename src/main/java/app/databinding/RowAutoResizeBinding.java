/*
 * Binds a list row on a RelativeLayout root. Its name, title and total texts are
 * AutoResizeTextViews, and it also has price, quantity, note and subtitle texts, two containers, a
 * footer and an overlay view. inflate creates the row from Layouts.rowAutoResize. bind resolves
 * ten required views and three optional ones, throwing for the first required view it cannot find.
 */
package app.databinding;

import receipt.ui.Ids;
import receipt.ui.Layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.valsalia.cds.AutoResizeTextView;

import androidx.viewbinding.ViewBindings;

public final class RowAutoResizeBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoResizeTextView nameText;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final TextView subtitleText;

  /**
   * Null when the bound layout has no Ids.separator. rightContainer and iconImage below follow the
   * same rule, so callers must null-check all three.
   */
  @Nullable
  public final View separator;

  @NonNull
  public final AutoResizeTextView titleText;

  @Nullable
  public final LinearLayout rightContainer;

  @NonNull
  public final AutoResizeTextView totalText;

  @NonNull
  public final View overlay;

  @NonNull
  public final TextView quantityText;

  @Nullable
  public final AppCompatImageView iconImage;

  /**
   * The three AutoResizeTextView parameters, and the three LinearLayout ones, can be swapped
   * without a compile error, so bind's call must follow this order exactly.
   */
  private RowAutoResizeBinding(@NonNull RelativeLayout rootView, @NonNull AutoResizeTextView nameText,
      @NonNull LinearLayout footer, @NonNull TextView noteText, @NonNull TextView priceText,
      @NonNull LinearLayout leftContainer, @NonNull TextView subtitleText,
      @Nullable View separator, @NonNull AutoResizeTextView titleText,
      @Nullable LinearLayout rightContainer, @NonNull AutoResizeTextView totalText,
      @NonNull View overlay, @NonNull TextView quantityText,
      @Nullable AppCompatImageView iconImage) {
    this.rootView = rootView;
    this.nameText = nameText;
    this.footer = footer;
    this.noteText = noteText;
    this.priceText = priceText;
    this.leftContainer = leftContainer;
    this.subtitleText = subtitleText;
    this.separator = separator;
    this.titleText = titleText;
    this.rightContainer = rightContainer;
    this.totalText = totalText;
    this.overlay = overlay;
    this.quantityText = quantityText;
    this.iconImage = iconImage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAutoResizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layouts.rowAutoResize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAutoResizeBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Optional lookups like this one do not touch id. They can therefore sit anywhere in the
      // sequence, even before the first required one, without changing which id an error names.
      View separator = ViewBindings.findChildViewById(rootView, Ids.separator);

      id = Ids.nameText;
      AutoResizeTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = Ids.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = Ids.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = Ids.leftContainer;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = Ids.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = Ids.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, Ids.iconImage);

      id = Ids.rowTitleText;
      // Resolved from Ids.rowTitleText, and the view must be an AutoResizeTextView; a plain
      // TextView under that id throws a ClassCastException here.
      AutoResizeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = Ids.rowSubtitleText;
      // Resolved from Ids.rowSubtitleText, which is distinct from the subtitle id that
      // ListScreenBinding reads.
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = Ids.totalText;
      AutoResizeTextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      LinearLayout rightContainer = ViewBindings.findChildViewById(rootView, Ids.rightContainer);

      id = Ids.quantityText;
      TextView quantityText = ViewBindings.findChildViewById(rootView, id);
      if (quantityText == null) {
        break missingId;
      }

      // Reached only when all ten required views exist; the three optional ones may be null here.
      // The arguments follow the constructor's order, which interleaves optional and required
      // views.
      return new RowAutoResizeBinding((RelativeLayout) rootView, nameText, footer, noteText,
          priceText, leftContainer, subtitleText, separator, titleText, rightContainer, totalText,
          overlay, quantityText, iconImage);
    }
    // The id reported is the last one assigned. For example, a layout missing both priceText and
    // quantityText reports priceText, because its lookup comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
