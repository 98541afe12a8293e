/*
 * Key generator that hands each video id to KeyUtils.generateKey and returns its result unchanged.
 */
package com.renvavan.mediaplayer.sdk.lib.cache;

import com.renvavan.mediaplayer.sdk.lib.utils.KeyUtils;

public class DefaultKeyGenerator implements KeyGenerator {

  @Override
  public String generateKey( String videoId ) {
      return KeyUtils.generateKey( videoId);
  }
}
