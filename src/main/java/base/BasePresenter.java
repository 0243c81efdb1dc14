package base;

/**
 * Presenter side of an MVP contract: start begins the presenter's work.
 */
public interface BasePresenter {

    void start();
}
