/*
 * Groups six custom attribute resource ids into one ordered int array, the form that a
 * styled-attribute lookup takes.
 */
package unnamed;

public final class AttributeResources {
    public static final class Styleable {
        public static final int[] attributeIds = {
                R.attr.ia_headerHeight,
                R.attr.ia_layoutDirection,
                R.attr.ia_maxParallaxOffset,
                R.attr.ia_maxTransition,
                R.attr.ia_minHeaderTopMargin,
                R.attr.ia_isTransparentWhenGone
        };
    }
}
