/*
 * A class with no fields or methods of its own.
 */
package eu.ralvelin.rcp.infrastructure.service;

public class EmailService {
}
