/*
 * Supplies the integer hash a warehouse stores to count its live holders.
 */
package app.pagination;

public interface ReferenceHolder {
    int getReferenceHash();
}
