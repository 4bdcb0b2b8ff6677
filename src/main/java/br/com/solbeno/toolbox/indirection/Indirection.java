package br.com.solbeno.toolbox.indirection;

/**
 * Mutable holder, e.g. for a value cached by a lambda.
 */
public class Indirection<T> {
	/**
	 * Starts as null. A lambda can set it, unlike a captured local, which must be effectively
	 * final.
	 */
	public T x;
}
