/*
 * Callback that receives a chosen help topic and supplies a title.
 */
package help;

public interface HelpCallback {

    void onTopicSelected(HelpTopic topic);

    String getTitle();
}
