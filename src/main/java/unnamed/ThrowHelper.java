/*
 * Every static method builds a message and throws an unchecked exception, so none returns normally
 * despite the void type. Instances only carry an int code; five shared instances hold codes 12 to
 * 16.
 */
package unnamed;

public final class ThrowHelper {
    public final int code;

    public ThrowHelper(int code) {
        this.code = code;
    }

    public static final ThrowHelper CODE_12 = new ThrowHelper(12);
    public static final ThrowHelper CODE_13 = new ThrowHelper(13);
    public static final ThrowHelper CODE_14 = new ThrowHelper(14);
    public static final ThrowHelper CODE_15 = new ThrowHelper(15);
    public static final ThrowHelper CODE_16 = new ThrowHelper(16);

    public static void throwIllStateWAdditional(final Object obj1, final Object obj2, final Object obj3, Throwable t) {
        // Starting from an empty string makes the three parts join as text, with null parts shown
        // as "null": "a", 1, null gives "a1null", and t becomes the cause.
        throw new IllegalStateException("" + obj1 + obj2 + obj3, t);
    }

    public static void throwIllegalArgumentWPre_AndObject(final Object obj, final String prefix) {
        // Prefix comes first, then the object's string form; a null obj appends "null".
        throw new IllegalArgumentException(new StringBuilder(prefix).append(obj).toString());
    }

    public static void throwIllegalStateWPre_AndObject(final Object obj, final String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(obj).toString());
    }

    public static void throwClassCastException_ThisKindOfException() {
        throw new ClassCastException();
    }

    public static void throwIllegalStateWReason(final String message) {
        throw new IllegalStateException(message);
    }

    public static void rethrow(Throwable t) {
        // Wraps any throwable, checked or not, in an unchecked RuntimeException that keeps it as
        // the cause.
        throw new RuntimeException(t);
    }

    public static void throwIllegalArgument(final String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIOOBE(final String prefix, final int index, final Object obj1, final int index2) {
        // The message joins prefix, index, obj1 and index2 in that order with no added spaces:
        // "Index: ", 5, ", Size: ", 3 gives "Index: 5, Size: 3".
        throw new IndexOutOfBoundsException(new StringBuilder(prefix).append(index).append(obj1).append(index2).toString());
    }

    /**
     * Prefix is followed directly by the three objects' string forms; for example "bad: ", "x", 2,
     * null gives "bad: x2null".
     */
    public static void throwIllegalArgument3ObjWPre(final String prefix, final Object obj1, final Object obj2, final Object obj3) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(obj1).append(obj2).append(obj3).toString());
    }
}
