/*
 * Empty base class that AppSession extends; declares no members.
 */
package de.blinkt.openvpn.api;

public class BaseSession {
}
