/*
 * Help topics, each carrying a fixed string key. toString returns that key, so a topic prints as
 * its key, for example "help_screen".
 */
package help;

public enum HelpTopic {
    HELP_OPEN_IN_BROWSER("help_open_in_browser"),
    NEW_TO_VALSALIA_BUTTON("new_to_valsalia_button"),
    HELP_SCREEN("help_screen"),
    PAIR_TO_POS_DIALOG_CANCELLED("pair_to_pos_dialog_cancelled"),
    PAIR_TO_POS_DIALOG_PAIRED("pair_to_pos_dialog_paired");

    private final String key;

    HelpTopic(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
