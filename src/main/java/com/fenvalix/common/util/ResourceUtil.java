/*
 * Reads a public static int field of the given class by reflection and turns any failure, such as
 * a missing field, into an IllegalArgumentException that names the field and the class.
 */
package com.fenvalix.common.util;

/**
 * Looks resource ids up by name in a generated R class, such as R.raw.
 */
public class ResourceUtil {

	/**
	 * Returns the value of the static int field name of resClass, e.g. R.raw.en for (R.raw.class,
	 * "en"). A missing field is an IllegalArgumentException.
	 */
	public static int getResourceByName(Class<?> resClass, String name) {
		try {
			return resClass.getField(name).getInt(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("No resource " + name + " in " + resClass.getName(), e);
		}
	}
}
