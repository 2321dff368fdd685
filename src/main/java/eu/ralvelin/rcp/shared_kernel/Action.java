/*
 * A callback taking no arguments and returning nothing, run for its side effects.
 */
package eu.ralvelin.rcp.shared_kernel;

@FunctionalInterface
public interface Action {
    void exec();
}
