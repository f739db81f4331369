/*
 * Declares a Factory type with no members, nested in a provider interface that is also empty.
 */
package unnamed;

/**
 * Supplies factories for components.
 */
interface FactoryProvider {

    interface Factory {
    }
}
