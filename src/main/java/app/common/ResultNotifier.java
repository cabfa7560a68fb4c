package app.common;

import java.util.Observable;

import callback.FinishableView;

/**
 * Tells the screens behind a result screen that it has been left; observers get the result
 * screen (or null), or the flag 1 from ModifyPwdSucceed meaning "log out", as the argument;
 * a result screen is then closed.
 */
public class ResultNotifier extends Observable {
    private static final ResultNotifier INSTANCE = new ResultNotifier();

    public static ResultNotifier getInstance() {
        return INSTANCE;
    }

    public void setResult(Object view) {
        setChanged();
        notifyObservers(view);
        if (view instanceof FinishableView) {
            ((FinishableView) view).finishView();
        }
    }
}
