package app.listener;

import java.util.HashMap;

/**
 * Told when a service is added to or removed from the home grid.
 */
public interface ServiceActionListener {
    void onAddService(HashMap<String, String> service);

    void onRemoveService(HashMap<String, String> service);
}
