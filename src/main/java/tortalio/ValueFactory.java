/*
 * Static shortcuts that return commons-collections Factory objects, each producing its value on
 * create() in a different way.
 */
package tortalio;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.functors.InstantiateFactory;
import org.apache.commons.collections.functors.ExceptionFactory;
import org.apache.commons.collections.functors.ConstantFactory;
import org.apache.commons.collections.functors.PrototypeFactory;

public class ValueFactory {
    public static Factory valueOf(Object obj) {
        // create returns this same object every time.
        return ConstantFactory.getInstance(obj);
    }
    /**
     * Returns ExceptionFactory.INSTANCE, which is a different value from nullValue's ConstantFactory.NULL_INSTANCE.
     */
    public static Factory nothing() {
        return ExceptionFactory.INSTANCE;
    }
    public static Factory createInstance(Class type) {
        // Each create calls the public no-argument constructor reflectively, making a new object.
        return InstantiateFactory.getInstance(type, null, null);
    }
    public static Factory createInstanceWithArgs(Class type, Class[] parameterTypes, Object[] arguments) {
        // parameterTypes and arguments must line up one to one, or getInstance throws
        // IllegalArgumentException.
        return InstantiateFactory.getInstance(type, parameterTypes, arguments);
    }
    public static Factory nullValue() {
        return ConstantFactory.NULL_INSTANCE;
    }
    public static Factory wrapValue(Object obj) {
        // Unlike valueOf, each create gives a new copy of obj, made through its public clone
        // method, a copy constructor or serialization.
        return PrototypeFactory.getInstance(obj);
    }
}
