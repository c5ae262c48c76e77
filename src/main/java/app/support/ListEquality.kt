/*
 * Compares two lists element by element in order; lists of different sizes are never equal.
 */
package app.support

fun List<*>.elementsEqual(other: List<*>): Boolean {
    return (this.size == other.size) && this.mapIndexed { index, any -> any == other[index] }.all { it }
}
