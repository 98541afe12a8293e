package com.renvavan.mediaplayer.sdk.lib.cache;

import java.io.File;

/**
 * DiskCache calls this with either the cache directory or a single data file inside it.
 */
public interface CacheTrimmer {

  /**
   * Trims cache in some way. Can trim cache in the same thread immediately or add this task into
   * queue and perform trimming off the main thread.
   */
  void trim(File directory);

}
