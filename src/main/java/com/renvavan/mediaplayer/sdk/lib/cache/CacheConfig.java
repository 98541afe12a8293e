/*
 * Holds in final fields the cache directory, key generator and trimmer that a built DiskCache uses
 * for every path and trim.
 */
package com.renvavan.mediaplayer.sdk.lib.cache;

import java.io.File;

public class CacheConfig {

  public final File directory;
  public final KeyGenerator keyGenerator;
  public final CacheTrimmer trimmer;

  public CacheConfig(File directory, KeyGenerator keyGenerator, CacheTrimmer trimmer) {
    this.directory = directory;
    this.keyGenerator = keyGenerator;
    this.trimmer = trimmer;
  }

}
