package edu.melnovex.cs.purposeful.common.reflect;

import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;

import org.apache.commons.lang3.reflect.ConstructorUtils;

/**
 * Creates objects of classes named at run time.
 */
public final class ClassFactory {

    private ClassFactory() {
    }

    /**
     * Calls the public constructor of className that matches args.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(String className, Object... args) {
        try {
            // A constructor is chosen by the runtime types of args. An exception thrown inside the
            // constructor arrives wrapped in InvocationTargetException, a
            // ReflectiveOperationException, and is wrapped again. The unchecked cast fails only
            // where the result is used as T.
            return (T) ConstructorUtils.invokeConstructor(Class.forName(className), args);
        }
        catch (ReflectiveOperationException e) {
            throw new PurposefulBaseException(new StringBuilder("Cannot create an instance of ").append(className).toString(), e);
        }
    }

}
