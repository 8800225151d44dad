/*
 * Callback contract for a performed action and for setting and reading the selected item.
 */
package receipt.ui;

public interface ItemActionListener {
    void onAction();
    void onItemSelected(SelectableItem item);
    SelectableItem getSelectedItem();
}
