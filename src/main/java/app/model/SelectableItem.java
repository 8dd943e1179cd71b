package app.model;

/**
 * A row of the recommend picker (a user or a group) that can be ticked.
 */
public interface SelectableItem {

    String getName();

    boolean isChecked();

    /**
     * The tick is kept on the item itself and read back through isChecked.
     */
    void setChecked(boolean checked);
}
