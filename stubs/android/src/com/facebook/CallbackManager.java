/*
 * Stand-in for the Facebook SDK interface com.facebook.CallbackManager. The stand-in login does
 * not go through an activity result: LoginManager delivers to its registered callback itself, so
 * onActivityResult here handles nothing and returns false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
