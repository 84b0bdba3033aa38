/*
 * Abstract keyed store whose subclasses get, put and remove objects by string key through a
 * CacheSerializer.
 */
package com.brinedor.girls.Utils.file;

abstract public class Cache
{
    
    abstract public Object get (final String key, CacheSerializer cacheSerializer);

    abstract public void put (final String key, final Object obj, CacheSerializer cacheSerializer);
    
    abstract public void remove (final String key);
}
