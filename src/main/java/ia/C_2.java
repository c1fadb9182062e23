package ia;

/**
 * Base of D_2; it adds nothing of its own.
 */
abstract class C_2 {
}
