/*
 * Package-private class with no members.
 */
package eu.ralvelin.rcp.infrastructure;

class DetectConnectedDevice {
}
