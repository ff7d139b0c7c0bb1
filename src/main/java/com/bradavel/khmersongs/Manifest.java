package com.bradavel.khmersongs;

/**
 * Holds the app's own permission names as string constants.
 */
public final class Manifest {
  public static final class permission {
    /**
     * The permission is named under the app's package, com.bradavel.khmersongs.
     */
    public static final String C2D_MESSAGE="com.bradavel.khmersongs.permission.C2D_MESSAGE";
  }
}
