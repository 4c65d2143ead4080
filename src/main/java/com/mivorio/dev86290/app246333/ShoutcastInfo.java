package com.mivorio.dev86290.app246333;

/**
 * What the stream server answered before playback: online when it accepted the stream request.
 * The shared empty instance stands for a lookup that got no answer.
 */
final class ShoutcastInfo
{
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo(false);

    private final boolean online;

    ShoutcastInfo(boolean online)
    {
        this.online = online;
    }

    static ShoutcastInfo getEmpty()
    {
        return EMPTY;
    }

    boolean isOnline()
    {
        return this.online;
    }
}
