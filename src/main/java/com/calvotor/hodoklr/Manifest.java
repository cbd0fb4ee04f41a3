/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a compile-time constant.
 */
package com.calvotor.hodoklr;

final public class Manifest
{
	final public static class permission
	{
		public final static String C2D_MESSAGE = "com.calvotor.hodoklr.permission.C2D_MESSAGE";
	}
}
