/*
 * One queued icon load: the index to fetch and the target that receives it.
 */
package com.mivorio.dev86290.app246333;

final class LoadRequest
{
    public DrawableTarget target;

    public int iconIndex;

    final DrawableLoader loader;


    LoadRequest(DrawableLoader l)
    {
        this.loader = l;

    }
}
