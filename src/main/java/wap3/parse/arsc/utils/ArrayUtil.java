/*
 * Copies an array into a new array of a given length, keeping the source's runtime element type.
 */
package wap3.parse.arsc.utils;

import java.lang.reflect.Array;

public class ArrayUtil {

    @SuppressWarnings("unchecked")
    public static <T> T[] copyOf(T[] original, int newLength) {
        Class<? extends Object[]> newType = (Class<? extends Object[]>) original
                .getClass();
        // Reflection keeps the element class, so a String[] input yields a String[] rather than an
        // Object[].
        Object[] val = (newType == Object[].class) ? new Object[newLength]
                : (Object[]) Array.newInstance(newType.getComponentType(),
                        newLength);
        // Only the shorter length is copied, so growing leaves trailing nulls and shrinking
        // truncates.
        System.arraycopy(original, 0, val, 0,
                Math.min(original.length, newLength));
        return (T[]) val;
    }
}
