package com.renvavan.mediaplayer.sdk.lib.settings;

/**
 * Extra engine options that the app hands in with CNCVideoView.setAdvanceOptionsSetting. The view
 * calls apply() on each new player, after its built-in options; the app calls setIjkOption on the
 * view there.
 */
public interface AdvancedOptions {

    void apply();
}
