package app.common;

import java.util.Observable;

import callback.FinishableView;

/**
 * Tells the screens behind a result screen that it has been left; observers get the result
 * screen (or null) as the argument, and then the result screen is closed.
 */
public class ResultNotifier extends Observable {
    private static final ResultNotifier INSTANCE = new ResultNotifier();

    public static ResultNotifier getInstance() {
        return INSTANCE;
    }

    public void setResult(FinishableView view) {
        setChanged();
        notifyObservers(view);
        if (view != null) {
            view.finishView();
        }
    }
}
