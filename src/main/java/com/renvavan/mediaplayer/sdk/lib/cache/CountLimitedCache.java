/*
 * Trimmer that makes LruDiskCache delete listed files until at most maxCount remain, whatever
 * their total size.
 */
package com.renvavan.mediaplayer.sdk.lib.cache;

import java.io.File;

public class CountLimitedCache extends LruDiskCache {

  private final int maxCount;

  /**
   * Limited count.
   *
   * @param maxCount
   */
  public CountLimitedCache(int maxCount){
    this.maxCount = maxCount;
  }

  @Override
  protected boolean isWithinLimit(File file, long totalSize, int fileCount) {
    return fileCount <= maxCount;
  }
}
