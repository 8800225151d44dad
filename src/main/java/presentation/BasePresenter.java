package presentation;

/** A presenter that follows its sources only while a view is attached. */
public abstract class BasePresenter<V> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
        subscribe();
    }

    public void detachView(V view) {
        unsubscribe();
        this.view = null;
    }

    public abstract void subscribe();

    public abstract void unsubscribe();
}
