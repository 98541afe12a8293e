package com.renvavan.mediaplayer.sdk.lib.cache;

import com.renvavan.mediaplayer.sdk.lib.utils.log.ALog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each trimmer owns one worker thread, so its trims run one at a time in submission order.
 */
public abstract class LruDiskCache implements CacheTrimmer {

  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  /**
   * Trim the directory in key access order in the single separate thread
   */
  @Override
  public void trim( File directory ) {
    // The returned Future is dropped, so an IOException from trimming is never reported. After
    // shutdown, submit throws RejectedExecutionException.
    executor.submit(new TrimTask( directory ) );
  }

  /**
   * A file is touched to mark it recently used, then its parent directory is trimmed; a directory
   * is trimmed directly; a null or missing path does nothing.
   */
  private void trimFile( File file ) throws IOException {
    if(file != null && file.exists() && file.isFile() ){ // FOR RAW FILE
      CacheFileUtils.touch(file); //set file access time
      List<File> files = CacheFileUtils.getFileList(file.getParentFile());
      trimToLimit(files);
    }else if(file != null && file.exists() && file.isDirectory()) { //FOR DIR
      List<File> files = CacheFileUtils.getFileList(file);
      trimToLimit(files);
    }
  }

  /**
   * Checks is directory within some limit
   * @param currentFile
   * @param totalSize in bytes
   * @param fileCount
   * @return {@code true} if directory is within limit and we shouldn't delete any files from it. {@code false}
   *         if directory exceeds cache limit and we should delete some files from it.
   */
  protected abstract boolean isWithinLimit( File currentFile, long totalSize, int fileCount );

  /**
   * Deletes in the order getFileList returns, so that order decides what goes first. Counters drop
   * only on a successful delete: with maxCount 10 and 12 files, the first two deletions reach 10.
   */
  private void trimToLimit( List<File> cacheFiles ) {
    long totalSize = totalSize( cacheFiles );
    int fileCount = cacheFiles.size();
    // about deleting
    for ( File file : cacheFiles ) {
      if (!isWithinLimit(file, totalSize, fileCount)) {
        long fileSize = file.length();
        if ( file.delete() ) {
          fileCount--;
          totalSize -= fileSize;
          // delete should have an map file
          File mapFile = CacheFileUtils.getMapFile(file);
          if ( mapFile != null ) {
            mapFile.delete();
          } else {
            ALog.i("LruDiskCache","Cache map file " + file + " is not exist" );
          }
          ALog.i("LruDiskCache","Cache file " + file + " is deleted because it exceeds cache limit");
        } else {
          ALog.e("LruDiskCache","Error deleting file " + file + " for trimming cache");
        }
      }
    }
  }

  private long totalSize( List<File> files ) {
    long size = 0;
    for ( File file : files ) {
      size += file.length();
    }
    return size;
  }

  private class TrimTask implements Callable {

    private final File file;

    public TrimTask( File file ) {
      this.file = file;
    }

    public Void execute() throws Exception {
      trimFile( file );
      return null;
    }

    @Override
    public Object call() throws Exception {
      return execute();
    }

  }

  /**
   * thread destroy
   */
  public void shutdown() {
    // Interrupts a running trim and drops queued ones.
    executor.shutdownNow();
  }

}
