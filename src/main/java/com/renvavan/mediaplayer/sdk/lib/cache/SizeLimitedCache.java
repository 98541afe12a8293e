/*
 * Trimmer that makes LruDiskCache delete listed files while the directory's total byte size
 * exceeds maxSize.
 */
package com.renvavan.mediaplayer.sdk.lib.cache;

import java.io.File;

public class SizeLimitedCache extends LruDiskCache {

  private long maxSize;

  public SizeLimitedCache( long maxSize) {
    this.maxSize = maxSize;
  }

  @Override
  protected boolean isWithinLimit(File file,  long totalSize, int fileCount) {
    return  totalSize <= maxSize;
  }
}
