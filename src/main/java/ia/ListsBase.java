package ia;

/**
 * Base of Lists; it adds nothing of its own.
 */
abstract class ListsBase {
}
