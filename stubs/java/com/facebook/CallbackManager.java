/*
 * Stand-in for the Facebook SDK's CallbackManager: Facebook sign-in can't be had here. The
 * stand-in sign-in opens no Facebook screen, so no activity result is Facebook's.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
