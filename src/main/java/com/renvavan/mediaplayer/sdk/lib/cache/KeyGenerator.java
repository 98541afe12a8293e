package com.renvavan.mediaplayer.sdk.lib.cache;

/**
 * Generator for cache keys. Generated cach keys should be unique for each cache item.
 */
public interface KeyGenerator {

  /**
   * The same input must give the same key, because the key names both its .dat and .map files.
   */
  String generateKey(String key);

}
