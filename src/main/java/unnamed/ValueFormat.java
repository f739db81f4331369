package unnamed;

/**
 * Two constants named decimal and hex; no behaviour is attached here.
 */
public enum ValueFormat {
    DECIMAL,
    HEX
}
