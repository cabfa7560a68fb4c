package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets TabHost.TabSpec run as on a device, together with DeviceTabHost.
 */
@Implements(TabHost.TabSpec.class)
public class DeviceTabSpec {
}
