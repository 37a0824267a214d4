/**
 * Receives the messages of the events an EventMonitor finds.
 */
public interface EventCallback {

  /**
   * Called once per check for each registered message whose patterns matched a new event.
   */
  public void processEvent(String msg);
}
