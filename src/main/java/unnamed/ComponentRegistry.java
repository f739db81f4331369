/*
 * Abstract registry that declares its supported types; getFactory returns null unless a subclass
 * overrides it.
 */
package unnamed;

import java.util.Set;

abstract class ComponentRegistry extends ComponentBase {

  abstract Set<Class<?>> supportedTypes();

  FactoryProvider.Factory getFactory() {
    return null;
  }
}
