package unnamed;

/**
 * Base of the component registries.
 */
abstract class ComponentBase {
}
