package base;

import rx.Observable;

/**
 * View side of an MVP contract. The presenter hands itself over through setPresenter and binds its
 * requests to the view's lifecycle through bindToLifecycle (RxAppCompatActivity and RxFragment
 * provide it; helper views that are not activities hand on their host's binding).
 */
public interface BaseView<P> {

    void setPresenter(P presenter);

    <T> Observable.Transformer<T, T> bindToLifecycle();
}
