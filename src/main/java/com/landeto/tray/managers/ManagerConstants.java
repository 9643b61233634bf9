/*
 * Declares a final class that holds no constants or other members.
 */
package com.landeto.tray.managers;

public final class ManagerConstants {
}
