// Stand-in for the maker's framework notification observer (INotificationObserver).
package com.ihs.commons.notification;

import com.ihs.commons.utils.DataBundle;

public interface NotificationObserver {
    void onReceive(String name, DataBundle bundle);
}
