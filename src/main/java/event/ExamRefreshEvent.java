package event;

/**
 * EventBus event posted when an exam's state changed (started, answered, submitted);
 * ContestInfoActivity and ContestListActivity reload on it.
 */
public class ExamRefreshEvent {
}
