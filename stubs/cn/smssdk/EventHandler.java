/* Stand-in for Mob's SMSSDK (not published in any registry); see SMSSDK. */
package cn.smssdk;

/** Told the outcome of each SMSSDK request. */
public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
