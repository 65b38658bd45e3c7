/*
 * A small stand-in for the FlashView banner widget (com.gc.flashview), written from the app's
 * calls: told which page of the banner was tapped.
 */
package com.gc.flashview.listener;

public interface FlashViewListener {

    void onClick(int position);
}
