package event;

/**
 * Sticky EventBus event that MessageActivity posts for a message redirect; MainActivity switches tab.
 */
public class QuizEvent {
}
