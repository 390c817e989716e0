package app.mathutil;

/**
 * Base of the range helpers.
 */
class BaseRanges {
}
