/*
 * Manages on-disk video cache files: each video has a .dat data file and a .map file, both named
 * from its generated key. A DiskCache made with a Context acts as a builder. setCachePath and
 * setMaxSize or setMaxCount collect settings, and build returns a separate DiskCache that holds a
 * CacheConfig. Only that built instance resolves paths, deletes broken pairs or trims, all through
 * its config. Each directory put into a config is recorded in a static set, which cleanCache
 * empties and deletes.
 */
package com.renvavan.mediaplayer.sdk.lib.cache;

import android.content.Context;
import android.text.TextUtils;

import com.renvavan.mediaplayer.sdk.lib.utils.CommonUtils;
import com.renvavan.mediaplayer.sdk.lib.utils.log.ALog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class DiskCache {

  private CacheConfig config;
  private Context context;
  private KeyGenerator keyGenerator;
  private CacheTrimmer trimmer;
  private File directory;
  private String cachePath;

  /**
   * Static across all instances and never cleared, so cleanCache also reaches directories of
   * caches already released.
   */
  private static Set<File> openDirectories = new HashSet<>();

  public DiskCache(){
  }

  public DiskCache(CacheConfig config){
    this.config = CommonUtils.checkNotNull(config);
  }

  /**
   * 生成本地保存的名称.dat
   * @param videoId
   * @return
   */
  public String getDataPath(String videoId){
    // For key k this gives directory/k.dat; getMapPath differs only in the .map suffix.
    String filePath = config.directory.getPath()+"/"+config.keyGenerator.generateKey(videoId);
    return filePath+".dat";
  }

  /**
   * 生成本地保存的名称.map
   * @param videoId
   * @return
   */
  public String getMapPath(String videoId){
    String filePath = config.directory.getPath()+"/"+config.keyGenerator.generateKey(videoId);
    return filePath+".map";
  }

  private File getCacheFile( String fileName) {
    return CacheFileUtils.getFile(config.directory, fileName);
  }

  public void trimDirectory(){
    config.trimmer.trim(config.directory);
  }

  public void checkSpecFile(String videoId){
      removeIfEmpty(videoId);
  }

  private void removeIfEmpty(String videoId){
    String dataName = config.keyGenerator.generateKey(videoId)+".dat";
    String mapName = config.keyGenerator.generateKey(videoId)+".map";
    File dataFile = getCacheFile(  dataName);
    File mapFile = getCacheFile( mapName);
    // A zero-length data file counts as empty, so it and its map file are deleted; a non-empty
    // data file leaves both untouched.
    if(dataFile!=null && dataFile.length()==0) {
      dataFile.delete();
      if(mapFile!=null)
        mapFile.delete();
    }
  }

  /**
   * Deletes the .dat or the .map file of a video when its counterpart is missing.
   */
  public void checkPair(String videoId){

    String dataName = config.keyGenerator.generateKey(videoId)+".dat";
    String mapName = config.keyGenerator.generateKey(videoId)+".map";

    File dataFile = getCacheFile( dataName);
    File mapFile = getCacheFile( mapName);

    // data file missing but map file present
    if(dataFile == null && mapFile!= null){
        if (mapFile.delete())
          ALog.d("LocalCacheManager","map file deleted success");
        else
          ALog.d("LocalCacheManager","map file deleted failed");
    }

    // data file present but map file missing
    if(dataFile != null && mapFile== null){
      dataFile.delete();
    }
  }

  // Passes the data file to the trimmer, which then trims the directory holding it.
  public void makeFileCacheSafely(String videoId){
    // The trimmer touches this file before trimming its parent directory; trim only queues that
    // work, so this returns before any deletion.
    File dataFile = getCacheFile(config.keyGenerator.generateKey(videoId)+".dat");
    config.trimmer.trim(dataFile);
  }

  public static void cleanCache() {
    // An IOException on one directory is printed, and the loop moves on to the next directory.
    for ( File file : openDirectories){
      try {
        CacheFileUtils.cleanDirectory(file);
        file.delete();
      } catch ( IOException e ) {
        e.printStackTrace();
      }
    }
  }

  public void release() {
    if(config!=null && config.trimmer!=null){
      // Only LruDiskCache trimmers own a worker thread; shutdownNow stops it, and queued trims do
      // not run.
      if (config.trimmer instanceof LruDiskCache){
        ((LruDiskCache)config.trimmer).shutdown();
      }
    }
  }

// process the create of a cache builder
//-----------------------------------------------------------------------------------------------------

  public DiskCache(Context context) {
    this.context = context;
    this.keyGenerator = new DefaultKeyGenerator();
  }

  private void initDirectory(Context context) {
    try {
      directory = CacheFileUtils.getCacheDirectory(context);
      CacheFileUtils.makeDirectory(directory);
    } catch ( IOException e ) {
      directory = null;
      e.printStackTrace();
    }
  }


  public DiskCache setCachePath(String cachePath) {
    this.cachePath = cachePath;
    return this;
  }

  public DiskCache setMaxSize(long maxSize) {
    // Zero or negative sizes fall back to 50 * 1024 * 1024 = 52,428,800 bytes.
    if (maxSize <= 0) {
      maxSize = 50 * 1024 * 1024; // default
    }
    this.trimmer = new SizeLimitedCache(maxSize);
    return this;
  }


  public DiskCache setMaxCount(int maxCount) {
    if (maxCount <= 0) {
      maxCount = 10; // default
    }
    // Counts above 50 also fall back to 10, so setMaxCount(60) gives a limit of 10, while
    // setMaxCount(50) keeps 50.
    if (maxCount > 50){
      maxCount = 10;
    }
    this.trimmer = new CountLimitedCache(maxCount);
    return this;
  }

  /**
   * Without a path, the directory comes from the context; null is returned when the context is
   * null or no directory could be made.
   */
  public DiskCache build(){
      if( cachePath!=null && !TextUtils.isEmpty(cachePath)) {
        File directory = new File(cachePath);
        if (!directory.exists() || !directory.isDirectory()) {
          directory.mkdir();
        }
        this.directory = directory;
        if ( this.directory == null ) {
          initDirectory(context);
        }
      }else {
        if (context != null) {
          initDirectory(context);
        } else{
          return null;
        }
      }

      if ( this.directory != null ) {
        CacheConfig config = createConfig();
        return new DiskCache(config);
      }

      return null;
  }

  /**
   * Records the directory for cleanCache before wrapping it; the trimmer is null unless setMaxSize
   * or setMaxCount was called.
   */
  private CacheConfig createConfig() {
    openDirectories.add(directory);
    return new CacheConfig(directory, keyGenerator, trimmer);

  }

}
