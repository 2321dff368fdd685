/*
 * Embeddable address value with no fields, embedded in Worker.
 */
package eu.ralvelin.rcp.workers;

import javax.persistence.Embeddable;

@Embeddable
class Address {
}
