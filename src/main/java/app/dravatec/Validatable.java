/*
 * Declares a single isValid check for objects that can report validity.
 */
package app.dravatec;

/**
 * 可以被驗證是否合法的interface
 */
public interface Validatable {

    boolean isValid();

}
