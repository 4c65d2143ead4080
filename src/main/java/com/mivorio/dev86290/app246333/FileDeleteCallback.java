/*
 * Completion handler for deleting one cached file. On success it clears the key's boolean flag,
 * puts the key back as READY and tells the service the file is gone. On failure it reports an
 * error naming the path.
 */
package com.mivorio.dev86290.app246333;

final class FileDeleteCallback
        implements
        FileDeleteListener
{
    final AudioCacheService service;

    final String                   key;

    final String                   path;

    FileDeleteCallback(AudioCacheService service, String key, String path)
    {
        this.service = service;
        this.key = key;
        this.path = path;
    }

    @Override
    public final void onDeleted(boolean success)
    {
        if (success)
        {
            service.cacheStore.setBoolean(key, false);
            service.cacheStore.putItem(key, CacheState.READY);
            service.onFileDeleted(key, path);
        }
        else
        {
            service.reportError(key, "Unable to delete file: '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
