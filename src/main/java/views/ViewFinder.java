package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

public abstract class ViewFinder {
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
