package tortalio;

import values.Instantiation;
import values.Nothing;
import values.Values;
import values.Wrapping;

public class ValueFactory {
    public static Value valueOf(Object obj) {
        return Values.of(obj);
    }
    /**
     * Returns Nothing.INSTANCE, which is a different value from nullValue's Values.NULL.
     */
    public static Value nothing() {
        return Nothing.INSTANCE;
    }
    /**
     * Same as createInstanceWithArgs with null parameter types and null arguments.
     */
    public static Value createInstance(Class type) {
        return Instantiation.create(type, null, null);
    }
    public static Value createInstanceWithArgs(Class type, Class[] parameterTypes, Object[] arguments) {
        return Instantiation.create(type, parameterTypes, arguments);
    }
    public static Value nullValue() {
        return Values.NULL;
    }
    public static Value wrapValue(Object obj) {
        return Wrapping.wrap(obj);
    }
}
