package unnamed;

/**
 * Base of a request builder; CHILD is the builder's own type, T what it loads.
 */
public abstract class RequestBuilderBase<CHILD extends RequestBuilderBase<CHILD, T>, T> {
}
