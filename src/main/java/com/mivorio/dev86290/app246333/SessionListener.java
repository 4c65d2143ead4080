package com.mivorio.dev86290.app246333;

interface SessionListener
{
    /** Called on the main thread; the item is SessionItem.empty() when the lookup failed. */
    void onSessionLoaded(SessionItem item);
}
