/*
 * Process-wide entry point that holds one DiskCache and forwards path lookups and cleanup calls to
 * it. A newInstance overload must run first; each one goes through rebuild, which releases the
 * current cache and builds a new one. When build returns null, the forwarding methods do nothing
 * and the path getters return null.
 */
package com.renvavan.mediaplayer.sdk.lib.cache;

import android.content.Context;

import com.renvavan.mediaplayer.sdk.lib.utils.CommonUtils;

public class LocalCacheManager {

  /**
   * volatile lets the double-checked locking in getSingleton publish a fully built instance to
   * other threads.
   */
  volatile static LocalCacheManager instance = null;

  /**
   * 硬盘缓存
   */
  private DiskCache cache = null;

  // 单例
  public static LocalCacheManager getSingleton(){
    if(instance == null){
      synchronized ( LocalCacheManager.class){
        if (instance == null){
          instance = new LocalCacheManager();
        }
      }
    }
    return instance;
  }

  private LocalCacheManager(){
    cache = new DiskCache();
  }

  /**
   * 新建硬盘缓存默认设置的实例
   *
   * @param context 未释放
   */
  public void newInstance( Context context){
    rebuild( context, null, 0, 0);
  }

  public void newInstance( Context context, String path){
    rebuild( context, path, 0, 0);
  }

  /**
   * 基于容量设定大小
   *
   * @param context 未释放
   * @param maxSize  设定硬盘缓存的最大容量(字节)，默认容量为50MB
   */
  public void newInstance( Context context, String path, long maxSize){
    rebuild( context, path, maxSize, 0);
  }

  /**
   * 基于文件数设定硬盘缓存
   *
   * @param context 未释放
   * @param maxCount 硬盘缓存的最大文件数, 默认为10个文件
   */
  public void newInstance( Context context, String path, int maxCount){
    // The overload is chosen by the third argument's type: newInstance(ctx, path, 100) picks this
    // int version and limits the file count, while 100L picks the byte-size version.
    rebuild( context, path, 0, maxCount);
  }

  private void rebuild( Context context, String path, long maxSize, int maxCount){

    CommonUtils.init(context);

    // Releasing first stops the old trimmer's thread before the cache is replaced.
    if(cache!=null){
      cache.release();
      cache = null;
    }

    // A positive maxSize wins over maxCount; with neither set, setMaxCount(0) gives the default
    // limit of 10 files.
    if (maxSize > 0){
      cache = new DiskCache(context)
              .setCachePath(path)
              .setMaxSize(maxSize)
              .build();
    }else if(maxCount > 0) {
      cache = new DiskCache(context)
              .setCachePath(path)
              .setMaxCount(maxCount)
              .build();
    }else {
      cache = new DiskCache(context)
              .setCachePath(path)
              .setMaxCount(0)
              .build();
    }
  }

  /**
   * 立即检查下缓存
   */
  public void check(){
    if(cache!=null)cache.trimDirectory();
  }

  public void checkSpecFile(String videoId){
    if(cache!=null)cache.checkSpecFile(videoId);
  }

  public void checkPair(String videoId){
    if(cache!=null)cache.checkPair(videoId);
  }

  /**
   * make sure this file safe.
   * @param videoId
   */
  public void makeFileCacheSafely(String videoId){
    if(cache!=null)cache.makeFileCacheSafely(videoId);
  }

  public void cleanCache(){
    DiskCache.cleanCache();
  }

  public String getVideoDataPath(String videoId){
    if(cache!=null)
      return cache.getDataPath(videoId);
    else
      return null;
  }

  public String getVideoMapPath(String videoId){
    if(cache!=null) {
      return cache.getMapPath(videoId);
    }else {
      return null;
    }
  }


}
