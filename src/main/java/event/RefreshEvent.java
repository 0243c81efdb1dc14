package event;

/**
 * EventBus event asking the knowledge-point screens to reload; code 2 = the learning path changed.
 */
public class RefreshEvent {
    public int code;
}
