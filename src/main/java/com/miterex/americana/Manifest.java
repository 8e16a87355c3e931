package com.miterex.americana;

public final class Manifest {
    /**
     * Holds custom permission names declared by this package, as string constants.
     */
    public static final class permission {
        /**
         * Permission required to receive messages delivered via Cloud Messaging.
         */
        public static final String C2D_MESSAGE = "com.miterex.americana.permission.C2D_MESSAGE";
    }
}
