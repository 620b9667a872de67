package util;

import java.util.AbstractList;
import java.util.Arrays;

/**
 * Stand-in for the small immutable list the Play Billing calls take (an ImmutableList in the
 * vendor's API): a fixed copy of the given elements, read-only.
 */
public final class ProductParams<E> extends AbstractList<E> {

    private final Object[] elements;

    private ProductParams(Object[] elements) {
        this.elements = elements;
    }

    @SafeVarargs
    public static <E> ProductParams<E> of(E... elements) {
        return new ProductParams<>(Arrays.copyOf(elements, elements.length, Object[].class));
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }
}
