package com.mivorio.dev86290.app246333;

interface ShoutcastInfoListener
{
    /** Called on the main thread; the info is ShoutcastInfo.getEmpty() when the server was not reached. */
    void onLoaded(ShoutcastInfo shoutcastInfo);
}
