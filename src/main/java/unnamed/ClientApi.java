package unnamed;

/**
 * An API that a client connects to; O is its options type.
 */
public interface ClientApi<O> {
}
