/*
 * Abstracts finding a mounted disk by name, returning the matching File or none.
 */
package eu.ralvelin.rcp.infrastructure.device.hardware;

import io.vavr.control.Option;

import java.io.File;

public interface DiskResolver {
    Option<File> find(String disk);
}
