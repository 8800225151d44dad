package receipt.ui;

/** An item that an {@link ItemActionListener} can select. */
public interface SelectableItem {
}
