/*
 * Holds the permission-name constant C2D_MESSAGE in the nested permission class.
 */
package com.lanneto.yasindoadb;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
	}
}
